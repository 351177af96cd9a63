/*
 * Starts one embedded Jetty server on first use and gives tests connections and bodies from it.
 * The server serves src/main/webapp at the root path on a free loopback port. open builds and
 * starts the server under the class lock, so tests that call it at the same time still share one
 * instance. bytes reads a connection's whole body, and text combines the two and decodes the body
 * by the charset the reply declares.
 */
package com.obmerex;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web app as web.xml joins it, on Jetty at 127.0.0.1, started once for all tests. */
public final class TestWebApp {
    /**
     * Null until the first open call. Nothing in this class stops or clears it, so every later
     * test talks to the same running app and sees its state.
     */
    private static Server server;

    public static synchronized HttpURLConnection open(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the operating system pick a free port. The port actually bound is read
            // back from the connector on each open call.
            server = new Server(new InetSocketAddress("127.0.0.1", 0));
            // Puts annotation scanning ahead of the jetty-web.xml step in the server's default
            // configuration list. This makes annotated classes and servlet container initializers,
            // which the JSP engine relies on, get discovered.
            Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                    AnnotationConfiguration.class.getName());
            WebAppContext app = new WebAppContext("src/main/webapp", "/");
            // With parent loader priority, the web app loads classes from the test classpath
            // first. Tests and servlets therefore share static state, for example a session
            // created directly in a test and then used through a servlet.
            app.setParentLoaderPriority(true);
            // Only container jars whose path matches this pattern are scanned. That keeps the
            // apache-jsp jar's initializer and skips scanning every other jar.
            app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
            server.setHandler(app);
            server.start();
        }
        // The server was built from a single socket address, so it has one connector, and index 0
        // is it.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // path must start with "/" and may carry a query string. Nothing is sent until the caller
        // reads from the connection.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    }

    public static byte[] bytes(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The body in the charset that the reply declares, UTF-8 where it declares none. */
    public static String text(String path) throws Exception {
        HttpURLConnection connection = open(path);
        // String.valueOf turns a missing Content-Type into the text "null". That text has no
        // "charset=", so decoding falls back to UTF-8.
        String type = String.valueOf(connection.getContentType());
        int charset = type.indexOf("charset=");
        // For "text/vnd.wap.wml; charset=GBK", the index of "charset=" plus its 8 letters leaves
        // "GBK".
        return new String(bytes(connection), charset < 0 ? "UTF-8" : type.substring(charset + 8));
    }
}
