/*
 * Tests the backdoor event log end to end. Each test starts a StandInHost on port 0, feeds it
 * event lines through handle, and reads the logged events back over HTTP as JSON. The call and get
 * helpers build URLs from the port the server actually bound. get decodes the body with Jackson
 * into a list of maps keyed by bean property, and classNames flattens that list into one string
 * for short assertions. Other tests check the plug-in descriptor's class names, listener shutdown,
 * a clone link with no href, and the logger's snapshot behaviour.
 */
package com.atlassian.testutils.backdoor.events;

import com.atlassian.bitbucket.plugin.remote.event.AbstractBitbucketRepositoryRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketBranchCreatedRemoteEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent;
import com.atlassian.bitbucket.plugin.remote.event.BitbucketRepositoryRefsChangedEvent.CloneLink;
import host.StandInHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class BackdoorRemoteEventsTest {

    /**
     * Created in start and stopped in stop, so each test gets its own logger and no events carry
     * over from one test to the next.
     */
    private StandInHost host;

    @Before
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port; call reads the bound port back from
        // host.server.
        host = new StandInHost(0);
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so each server is stopped before the next
        // test starts its own.
        host.stop();
    }

    /**
     * Sends a request with no body to path under the resource root. An empty path hits the root
     * itself, as with call("DELETE", ""). The response is returned whatever its status, so callers
     * can assert error codes.
     */
    private HttpResponse<String> call(String method, String path) throws Exception {
        URI uri = URI.create("http://localhost:" + host.server.getAddress().getPort() + "/rest/backdoor/1.0/" + path);
        HttpRequest request = HttpRequest.newBuilder(uri).method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> get(String path) throws Exception {
        HttpResponse<String> response = call("GET", path);
        // Checking for 200 before parsing makes a server error fail here with its status, rather
        // than as a JSON parse error.
        assertEquals(200, response.statusCode());
        // The raw List.class makes Jackson build each JSON object as a Map and each array as a
        // List, hence the unchecked cast; nested values such as cloneLinks also come back as lists
        // of maps.
        return new ObjectMapper().readValue(response.body(), List.class);
    }

    /**
     * Joins each bean's eventClassName with single spaces, so two beans give "A B". trim drops the
     * trailing space, and an empty list gives an empty string.
     */
    private static String classNames(List<Map<String, Object>> beans) {
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> bean : beans) {
            names.append(bean.get("eventClassName")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void descriptorDeclaresClassesThatExist() throws Exception {
        // Loads the descriptor from the test classpath and tries to load every class or interface
        // attribute on any element, so a misspelt name fails with ClassNotFoundException.
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            for (String name : Arrays.asList(element.getAttribute("class"), element.getAttribute("interface"))) {
                // DOM getAttribute returns an empty string when an attribute is absent, so only
                // attributes that are present are loaded.
                if (!name.isEmpty()) {
                    Class.forName(name);
                }
            }
        }
    }

    @Test
    public void branchEventsFromThePublisherAreServedAsChangedRefEvents() throws Exception {
        host.handle("created PRJ repo feature/a alice");
        host.handle("refs PRJ repo carol http=http://h/r.git");
        host.handle("deleted PRJ repo feature/b bob");
        host.handle("changed PRJ repo main carol");
        // The refs line goes through the registrar, not the publisher, so this path is expected to
        // list only the three branch events, in the order they were handled.
        List<Map<String, Object>> beans = get("changedRefEvents");
        assertEquals("BitbucketBranchCreatedRemoteEvent BitbucketBranchDeletedRemoteEvent BitbucketBranchChangedRemoteEvent",
                classNames(beans));
        assertEquals("PRJ", beans.get(0).get("repositoryProject"));
        assertEquals("repo", beans.get(0).get("repositorySlug"));
        assertEquals("feature/a", beans.get(0).get("branchName"));
        assertEquals("alice", beans.get(0).get("committer"));
    }

    @Test
    public void refsEventsFromTheRegistrarAreServedWithTheirCloneLinks() throws Exception {
        host.handle("created PRJ repo feature/a alice");
        // Each name=href word becomes one CloneLink, and the expected JSON below serves each link
        // as a one-entry map from name to href.
        host.handle("refs PRJ repo carol http=http://h/r.git ssh=ssh://h/r.git");
        // The created line, sent through the publisher, is expected to be left out of this path.
        List<Map<String, Object>> beans = get("repoRefsUpdatedEvents");
        assertEquals("BitbucketRepositoryRefsChangedEvent", classNames(beans));
        assertEquals("carol", beans.get(0).get("committer"));
        assertEquals(Arrays.asList(Map.of("http", "http://h/r.git"), Map.of("ssh", "ssh://h/r.git")),
                beans.get(0).get("cloneLinks"));
    }

    @Test
    public void rootServesEveryEventAndDeleteEmptiesTheLog() throws Exception {
        host.handle("refs PRJ repo carol");
        host.handle("created PRJ repo feature/a alice");
        // The root lists both kinds in arrival order, here refs first because it was handled
        // first.
        assertEquals("BitbucketRepositoryRefsChangedEvent BitbucketBranchCreatedRemoteEvent", classNames(get("")));
        assertEquals(204, call("DELETE", "").statusCode());
        // After the delete the root still answers 200, now with an empty array.
        assertTrue(get("").isEmpty());
    }

    @Test
    public void destroyedListenersLogNoMoreEvents() throws Exception {
        // Both listeners are destroyed before any input, so both paths are checked. The logger is
        // then read directly rather than over HTTP.
        host.branchListener.destroy();
        host.refsListener.destroy();
        host.handle("created PRJ repo feature/a alice");
        host.handle("refs PRJ repo carol");
        assertTrue(host.logger.getEvents().isEmpty());
    }

    @Test
    public void cloneLinkWithoutHrefFailsTheBeanAndTheGet() throws Exception {
        // The final word has no '=', so StandInHost builds a CloneLink whose href is null.
        host.handle("refs PRJ repo carol http");
        // Building the bean from that logged event throws NullPointerException, and the same event
        // makes the GET answer 500.
        assertThrows(NullPointerException.class,
                () -> BitbucketRepositoryRefsChangedEventBean.make(host.logger.getEvents().get(0)));
        assertEquals(500, call("GET", "repoRefsUpdatedEvents").statusCode());
    }

    @Test
    public void getEventsIsAReadOnlySnapshot() {
        // A bare logger with no host behind it, so nothing else writes to it.
        BackdoorRemoteEventsLogger logger = new DefaultBackdoorRemoteEventsLogger();
        AbstractBitbucketRepositoryRemoteEvent event = new BitbucketBranchCreatedRemoteEvent("PRJ", "repo", "a", "alice");
        logger.log(event);
        // Taken before the second log and the clear; the assertions expect it to hold only the
        // first event and to reject additions.
        List<AbstractBitbucketRepositoryRemoteEvent> snapshot = logger.getEvents();
        logger.log(new BitbucketRepositoryRefsChangedEvent("PRJ", "repo", "bob", Arrays.<CloneLink>asList()));
        logger.clear();
        assertEquals(Arrays.asList(event), snapshot);
        assertThrows(UnsupportedOperationException.class, () -> snapshot.add(event));
    }
}
