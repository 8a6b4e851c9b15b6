// Stand-in for the host's registrar of remote event listeners: delivers each remote event to the
// listeners registered here, through a publisher of its own.
package com.atlassian.event.remote;

import com.atlassian.event.api.EventPublisher;

public class RemoteEventListenerRegistrar {

    private final EventPublisher listeners = new EventPublisher();

    public void register(Object listener) {
        listeners.register(listener);
    }

    public void unregister(Object listener) {
        listeners.unregister(listener);
    }

    public void deliver(Object remoteEvent) {
        listeners.publish(remoteEvent);
    }
}
