// Stand-in for the remote code-hosting server's event class, which cannot be had here.
package com.atlassian.bitbucket.plugin.remote.event;

public abstract class AbstractBitbucketRepositoryRemoteEvent {

    private final String repositoryProject;
    private final String repositorySlug;
    private final String committer;

    protected AbstractBitbucketRepositoryRemoteEvent(String repositoryProject, String repositorySlug, String committer) {
        this.repositoryProject = repositoryProject;
        this.repositorySlug = repositorySlug;
        this.committer = committer;
    }

    public String getRepositoryProject() {
        return repositoryProject;
    }

    public String getRepositorySlug() {
        return repositorySlug;
    }

    public String getCommitter() {
        return committer;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + repositoryProject + "/" + repositorySlug + " by " + committer + "]";
    }
}
