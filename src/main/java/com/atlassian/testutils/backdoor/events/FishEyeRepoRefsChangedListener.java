/*
 * Records repository refs-changed remote events in the shared BackdoorRemoteEventsLogger, writing
 * each to log4j first. Unlike the branch listener, it registers through
 * RemoteEventListenerRegistrar rather than an EventPublisher. Registration happens in
 * afterPropertiesSet and removal in destroy, so events reach it only while the Spring bean is
 * alive.
 */
package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.remote.RemoteEventListenerRegistrar;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class FishEyeRepoRefsChangedListener implements DisposableBean, InitializingBean {

    private final static Logger log = Logger.getLogger(FishEyeRepoRefsChangedListener.class);
    private final BackdoorRemoteEventsLogger backdoorRemoteEventsLogger;
    private final RemoteEventListenerRegistrar remoteEventListenerRegistrar;

    public FishEyeRepoRefsChangedListener(BackdoorRemoteEventsLogger backdoorRemoteEventsLogger, RemoteEventListenerRegistrar remoteEventListenerRegistrar) {
        this.backdoorRemoteEventsLogger = backdoorRemoteEventsLogger;
        this.remoteEventListenerRegistrar = remoteEventListenerRegistrar;
    }

    /**
     * The parameter type decides which events are delivered here, so only
     * BitbucketRepositoryRefsChangedEvent instances end up in the log from this listener.
     */
    @EventListener
    public void onRepoRefsChanged(BitbucketRepositoryRefsChangedEvent event) {
        log.info(event);
        backdoorRemoteEventsLogger.log(event);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registration waits until Spring has injected both dependencies, so the registrar never
        // sees a half-built listener.
        remoteEventListenerRegistrar.register(this);
    }

    @Override
    public void destroy() throws Exception {
        // Without this, the registrar would keep delivering events to a destroyed bean.
        remoteEventListenerRegistrar.unregister(this);
    }

}
