/*
 * Receives branch created, deleted and changed remote events from an EventPublisher, writes each
 * to the log4j log and appends it to the shared BackdoorRemoteEventsLogger, where the REST
 * resource later reads it. Spring calls afterPropertiesSet after construction to register the
 * listener and destroy at shutdown to unregister it, so events reach it only between those two
 * callbacks.
 */
package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchChangedRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchCreatedRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchDeletedRemoteEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class BambooBranchRemoteEventListener implements DisposableBean, InitializingBean
{

    private final static Logger log = Logger.getLogger(BambooBranchRemoteEventListener.class);

    private final BackdoorRemoteEventsLogger backdoorRemoteEventsLogger;
    private final EventPublisher eventPublisher;

    public BambooBranchRemoteEventListener(BackdoorRemoteEventsLogger backdoorRemoteEventsLogger, EventPublisher eventPublisher)
    {
        this.backdoorRemoteEventsLogger = backdoorRemoteEventsLogger;
        this.eventPublisher = eventPublisher;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Registering here rather than in the constructor hands the publisher only a fully built
        // listener.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception
    {
        // Unregistering stops the publisher from delivering further events to a destroyed bean.
        eventPublisher.unregister(this);
    }

    /**
     * The three handlers behave identically; only the parameter type differs, and the publisher
     * uses it to pick which events each handler gets.
     */
    @EventListener
    public void onBranchCreated(BitbucketBranchCreatedRemoteEvent event)
    {
        log.info(event);
        backdoorRemoteEventsLogger.log(event);
    }

    @EventListener
    public void onBranchDeleted(BitbucketBranchDeletedRemoteEvent event)
    {
        log.info(event);
        backdoorRemoteEventsLogger.log(event);
    }

    @EventListener
    public void onBranchUpdated(BitbucketBranchChangedRemoteEvent event)
    {
        log.info(event);
        backdoorRemoteEventsLogger.log(event);
    }
}
