// Stand-in for the remote code-hosting server's event class, which cannot be had here.
package com.atlassian.bitbucket.plugin.remote.event;

public class BitbucketBranchCreatedRemoteEvent extends AbstractBitbucketBranchChangedEvent {

    public BitbucketBranchCreatedRemoteEvent(String repositoryProject, String repositorySlug, String branchName, String committer) {
        super(repositoryProject, repositorySlug, branchName, committer);
    }
}
