/*
 * Starts the backend stand-in (BackendServer) for the app's test run: surefire's `listener` in app/pom.xml, so it runs
 * in the test JVM, outside Robolectric's sandboxes, before the first test, on the port of the system property
 * backend.port (app/pom.xml), and stops after the last.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StartForTests extends RunListener {
    private HttpServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = BackendServer.start(Integer.getInteger("backend.port", 8765));
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.stop(0);
    }
}
