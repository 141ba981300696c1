/*
 * A JDK HttpServer on a loopback port picked by the system. Every path gets the same status,
 * content type and body after a fixed delay, and each raw request path is recorded in order.
 * waitFor polls a condition while pumping Robolectric's main looper, so main-thread callbacks of
 * code under test can run. Tests use it in try-with-resources, so close stops the server.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server standing in for remote servers: every request gets the same answer, and
 * the paths asked for are kept.
 */
public final class LocalServer implements AutoCloseable {
    /**
     * The handler adds paths on the server's threads while tests read them, so the list must
     * tolerate access from several threads.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(int status, String contentType, byte[] body, long delayMs) throws Exception {
        // Port 0 lets the system choose a free port, and url() reads the real one back from the
        // bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getRawPath());
            try {
                // An interrupt only shortens the delay, and the response is still sent.
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // A length of -1 tells HttpServer there is no body, so an empty body is sent without
            // content. Any other length is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 polls of 50 ms give the five-second limit. On timeout the method returns without an
        // error, so the caller's assertion reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs any work posted just before the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
