/*
 * Part of the replacement server (a stand-in for the app's server): a JUnit rule for tests that talk to
 * it. It starts a server with fresh seed data on a free port before each test, points the JVM proxy
 * setting (http.proxyHost / http.proxyPort) at it, and clears the setting and stops the server after.
 *
 *     @Rule public ServerRule server = new ServerRule();
 *     ... server.data().sessions ...
 */
package stubs.server;

import org.junit.rules.ExternalResource;

public class ServerRule extends ExternalResource {
    private ReplacementServer server;

    @Override
    protected void before() throws Throwable {
        server = ReplacementServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public ReplacementServer server() {
        return server;
    }

    public ShopData data() {
        return server.data();
    }
}
