// Stand-in for the host's event publisher: hands each published event to every registered
// listener's @EventListener methods whose single parameter type accepts it.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventPublisher {

    private final Set<Object> listeners = new CopyOnWriteArraySet<>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A failing listener method makes publish throw, so listeners after it do
                        // not get the event; Atlassian's own publisher logs such a failure and
                        // goes on delivering.
                        throw new IllegalStateException("Listener " + listener + " failed on " + event, e);
                    }
                }
            }
        }
    }
}
