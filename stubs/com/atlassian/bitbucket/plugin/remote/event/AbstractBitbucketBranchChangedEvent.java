// Stand-in for the remote code-hosting server's event class, which cannot be had here.
package com.atlassian.bitbucket.plugin.remote.event;

public abstract class AbstractBitbucketBranchChangedEvent extends AbstractBitbucketRepositoryRemoteEvent {

    private final String branchName;

    protected AbstractBitbucketBranchChangedEvent(String repositoryProject, String repositorySlug, String branchName, String committer) {
        super(repositoryProject, repositorySlug, committer);
        this.branchName = branchName;
    }

    public String getBranchName() {
        return branchName;
    }
}
