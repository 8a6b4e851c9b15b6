package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketRepositoryRemoteEvent;

import java.util.List;

/**
 * Shared store of received events, filled by the listeners and read or cleared through the REST
 * resource.
 */
public interface BackdoorRemoteEventsLogger {

    /**
     * Log received events.
     *
     * @param event an event to be logged.
     */
    void log(AbstractBitbucketRepositoryRemoteEvent event);

    /**
     * Clears the log of all events.
     */
    void clear();

    /**
     * Returns all logged events. The list is read-only.
     */
    List<AbstractBitbucketRepositoryRemoteEvent> getEvents();
}
