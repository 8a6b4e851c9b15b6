/*
 * Serves the events held by BackdoorRemoteEventsLogger over REST as JSON lists of
 * BitbucketRepositoryRefsChangedEventBean, and lets a caller empty the log with DELETE. The GET
 * endpoints differ only in the class they pass to getEventsOfClass. That method filters a snapshot
 * of the log by class and converts each match with make. As a Jersey singleton, one instance and
 * its logger serve every request, and all endpoints allow anonymous access.
 */
package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketBranchChangedEvent;
import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketRepositoryRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.sun.jersey.spi.resource.Singleton;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Exposes received remote events through REST, so that a remote system can assert
 * that events were received correctly.
 */

@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
@Singleton
public class DefaultBackdoorRemoteEventsResource
{

    final BackdoorRemoteEventsLogger backdoorRemoteEventsLogger;

    public DefaultBackdoorRemoteEventsResource(BackdoorRemoteEventsLogger backdoorRemoteEventsLogger)
    {
        this.backdoorRemoteEventsLogger = backdoorRemoteEventsLogger;
    }

    @Path("/changedRefEvents")
    @GET
    @AnonymousAllowed
    public List<BitbucketRepositoryRefsChangedEventBean> getChangedRefEvents()
    {
        // The filter uses isInstance, so this returns events of
        // AbstractBitbucketBranchChangedEvent and of every subclass of it.
        return getEventsOfClass(AbstractBitbucketBranchChangedEvent.class);
    }

    @Path("/repoRefsUpdatedEvents")
    @GET
    @AnonymousAllowed
    public List<BitbucketRepositoryRefsChangedEventBean> getRepoRefsUpdatedEvents()
    {
        return getEventsOfClass(BitbucketRepositoryRefsChangedEvent.class);
    }

    @GET
    @AnonymousAllowed
    public List<BitbucketRepositoryRefsChangedEventBean> getAllEvents()
    {
        // The logger only accepts AbstractBitbucketRepositoryRemoteEvent, so every logged event
        // matches and this returns the whole log.
        return getEventsOfClass(AbstractBitbucketRepositoryRemoteEvent.class);
    }

    /**
     * Works on the copy from getEvents, so events logged during the call are not included.
     * ImmutableList.copyOf runs the lazy filter and transform exactly once. For example, a log of
     * a branch-created event and a refs-changed event, filtered by
     * BitbucketRepositoryRefsChangedEvent, yields one bean.
     */
    private List<BitbucketRepositoryRefsChangedEventBean> getEventsOfClass(final Class<? extends AbstractBitbucketRepositoryRemoteEvent> clazz)
    {
        return ImmutableList.copyOf(
                Iterables.transform(
                Iterables.filter(backdoorRemoteEventsLogger.getEvents(), new Predicate<AbstractBitbucketRepositoryRemoteEvent>()
                {
                    @Override
                    public boolean apply(final AbstractBitbucketRepositoryRemoteEvent event)
                    {
                        return clazz.isInstance(event);
                    }
                }),
                new Function<AbstractBitbucketRepositoryRemoteEvent, BitbucketRepositoryRefsChangedEventBean>()
                {
                    @Override
                    public BitbucketRepositoryRefsChangedEventBean apply(final AbstractBitbucketRepositoryRemoteEvent event)
                    {
                        return BitbucketRepositoryRefsChangedEventBean.make(event);
                    }
                }));
    }

    @DELETE
    @AnonymousAllowed
    public void clear()
    {
        backdoorRemoteEventsLogger.clear();
    }
}
