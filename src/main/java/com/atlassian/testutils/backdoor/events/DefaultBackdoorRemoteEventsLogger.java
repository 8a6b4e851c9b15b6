/*
 * Keeps every received remote event in memory, in arrival order, until clear is called, and hands
 * callers snapshot copies.
 */
package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketRepositoryRemoteEvent;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class DefaultBackdoorRemoteEventsLogger implements BackdoorRemoteEventsLogger {

    private final static Logger log = Logger.getLogger(DefaultBackdoorRemoteEventsLogger.class);

    /**
     * CopyOnWriteArrayList lets listener threads append while the REST resource reads, without
     * locking. Each add copies the array.
     */
    private final List<AbstractBitbucketRepositoryRemoteEvent> events = new CopyOnWriteArrayList<>();

    @Override
    public void log(AbstractBitbucketRepositoryRemoteEvent event) {
        log.info("Received event " + event);
        events.add(event);
    }

    @Override
    public void clear() {
        events.clear();
    }

    @Override
    public List<AbstractBitbucketRepositoryRemoteEvent> getEvents() {
        // The immutable copy stops callers from changing the log, and events logged afterwards do
        // not appear in it.
        return ImmutableList.copyOf(events);
    }
}
