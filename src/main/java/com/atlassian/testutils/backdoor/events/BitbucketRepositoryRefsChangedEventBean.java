/*
 * Flattens a Bitbucket repository remote event into a JAXB bean with field access, which the REST
 * resource returns as JSON. make copies the fields every repository event has, then sets
 * branchName only for branch-changed events and cloneLinks only for refs-changed events. Fields
 * that do not apply to the event stay null.
 */
package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketBranchChangedEvent;
import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketRepositoryRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Represents an event bean in a form that is nice to consume as JSON.
 */

@XmlAccessorType(XmlAccessType.FIELD)
public class BitbucketRepositoryRefsChangedEventBean
{

    @XmlElement
    private String eventClassName;

    @XmlElement
    private String repositoryProject;

    @XmlElement
    private String repositorySlug;

    @XmlElement
    private String branchName;


    @XmlElement
    private String committer;

    private List<Map<String, String>> cloneLinks;


    public static BitbucketRepositoryRefsChangedEventBean make(AbstractBitbucketRepositoryRemoteEvent event)
    {
        BitbucketRepositoryRefsChangedEventBean target = new BitbucketRepositoryRefsChangedEventBean();
        // The simple class name is the only field that tells consumers which kind of event this
        // was.
        target.eventClassName = event.getClass().getSimpleName();
        target.repositoryProject = event.getRepositoryProject();
        target.repositorySlug = event.getRepositorySlug();
        target.committer = event.getCommitter();

        // The two instanceof checks are independent. An event of both types gets both fields, and
        // an event of neither type leaves both null.
        if (event instanceof AbstractBitbucketBranchChangedEvent)
        {
            AbstractBitbucketBranchChangedEvent branchChangedEvent = (AbstractBitbucketBranchChangedEvent) event;
            target.branchName = branchChangedEvent.getBranchName();
        }
        if (event instanceof BitbucketRepositoryRefsChangedEvent)
        {
            BitbucketRepositoryRefsChangedEvent repoRefsChangedEvent = (BitbucketRepositoryRefsChangedEvent) event;
            // ImmutableList.copyOf forces the lazy transform at once, so the bean holds a snapshot
            // rather than a view over the event's links. ImmutableMap rejects null keys and
            // values, so a link with a null name or href throws NullPointerException.
            target.cloneLinks = ImmutableList.copyOf(Iterables.transform(repoRefsChangedEvent.getCloneLinks(),
                    new Function<BitbucketRepositoryRefsChangedEvent.CloneLink, Map<String, String>>()
                    {
                        @Override
                        public Map<String, String> apply(final BitbucketRepositoryRefsChangedEvent.CloneLink cloneLink)
                        {
                            return ImmutableMap.<String, String>builder().put(
                                    cloneLink.getName(),
                                    cloneLink.getHref()
                            ).build();
                        }
                    }));
        }

        return target;
    }

}
