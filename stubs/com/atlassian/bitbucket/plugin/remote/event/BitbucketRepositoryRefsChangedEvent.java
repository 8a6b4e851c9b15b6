// Stand-in for the remote code-hosting server's event class, which cannot be had here.
package com.atlassian.bitbucket.plugin.remote.event;

import java.util.List;

public class BitbucketRepositoryRefsChangedEvent extends AbstractBitbucketRepositoryRemoteEvent {

    private final List<CloneLink> cloneLinks;

    public BitbucketRepositoryRefsChangedEvent(String repositoryProject, String repositorySlug, String committer, List<CloneLink> cloneLinks) {
        super(repositoryProject, repositorySlug, committer);
        this.cloneLinks = cloneLinks;
    }

    public List<CloneLink> getCloneLinks() {
        return cloneLinks;
    }

    public static class CloneLink {

        private final String name;
        private final String href;

        public CloneLink(String name, String href) {
            this.name = name;
            this.href = href;
        }

        public String getName() {
            return name;
        }

        public String getHref() {
            return href;
        }
    }
}
