// Stand-in host application: wires the plug-in's classes as src/main/resources/atlassian-plugin.xml
// declares them, serves its REST resource on this machine and, standing in for the remote
// code-hosting server, turns lines read from standard input into events.
package host;

import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchChangedRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchCreatedRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchDeletedRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent.CloneLink;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.event.remote.RemoteEventListenerRegistrar;
import com.atlassian.testutils.backdoor.events.BambooBranchRemoteEventListener;
import com.atlassian.testutils.backdoor.events.DefaultBackdoorRemoteEventsLogger;
import com.atlassian.testutils.backdoor.events.DefaultBackdoorRemoteEventsResource;
import com.atlassian.testutils.backdoor.events.FishEyeRepoRefsChangedListener;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;

public class StandInHost {

    public final EventPublisher eventPublisher = new EventPublisher();
    public final RemoteEventListenerRegistrar remoteEventListenerRegistrar = new RemoteEventListenerRegistrar();
    public final DefaultBackdoorRemoteEventsLogger logger = new DefaultBackdoorRemoteEventsLogger();
    public final BambooBranchRemoteEventListener branchListener = new BambooBranchRemoteEventListener(logger, eventPublisher);
    public final FishEyeRepoRefsChangedListener refsListener = new FishEyeRepoRefsChangedListener(logger, remoteEventListenerRegistrar);
    public final HttpServer server;

    public StandInHost(int port) throws Exception {
        branchListener.afterPropertiesSet();
        refsListener.afterPropertiesSet();
        DefaultResourceConfig rest = new DefaultResourceConfig();
        rest.getSingletons().add(new DefaultBackdoorRemoteEventsResource(logger));
        rest.getSingletons().add(new JacksonJaxbJsonProvider());
        server = HttpServerFactory.create("http://localhost:" + port + "/rest/backdoor/1.0", rest);
        server.start();
    }

    public void stop() {
        try {
            branchListener.destroy();
            refsListener.destroy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.stop(0);
    }

    /** Hands the event that one input line describes to the host's event system. */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length == 5 && w[0].equals("created")) {
            eventPublisher.publish(new BitbucketBranchCreatedRemoteEvent(w[1], w[2], w[3], w[4]));
        } else if (w.length == 5 && w[0].equals("deleted")) {
            eventPublisher.publish(new BitbucketBranchDeletedRemoteEvent(w[1], w[2], w[3], w[4]));
        } else if (w.length == 5 && w[0].equals("changed")) {
            eventPublisher.publish(new BitbucketBranchChangedRemoteEvent(w[1], w[2], w[3], w[4]));
        } else if (w.length >= 4 && w[0].equals("refs")) {
            List<CloneLink> cloneLinks = new ArrayList<>();
            for (int i = 4; i < w.length; i++) {
                String[] link = w[i].split("=", 2);
                cloneLinks.add(new CloneLink(link[0], link.length > 1 ? link[1] : null));
            }
            remoteEventListenerRegistrar.deliver(new BitbucketRepositoryRefsChangedEvent(w[1], w[2], w[3], cloneLinks));
        } else {
            System.out.println("Skipped: " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        StandInHost host = new StandInHost(Integer.getInteger("port", 8990));
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        System.out.println("Serving http://localhost:" + host.server.getAddress().getPort() + "/rest/backdoor/1.0/");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.handle(line);
        }
        Thread.currentThread().join();
    }
}
