/*
 * Runs a loopback HttpServer whose request path gives the body size. A fetcher capped at 1000
 * bytes must return a body of exactly the cap. It must throw IOException for a larger body,
 * whether or not the length is announced, for an error status and for a URL that is not HTTP.
 */
package dev.mitatix.webdisplays.core.image;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HttpImageFetcherTest {

    @Test
    void fetchesUpToTheByteCap() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // /N sends N bytes; /chunked/N sends them without announcing a length.
            String path = ex.getRequestURI().getPath();
            byte[] body = new byte[Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))];
            // A length of 0 makes HttpServer send the body chunked with no Content-Length. /404
            // sends a 404-byte body with status 404, so that case has to fail on the status, not
            // the size.
            ex.sendResponseHeaders(body.length == 404 ? 404 : 200, path.startsWith("/chunked") ? 0 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            HttpImageFetcher fetcher = new HttpImageFetcher(1000, null);
            assertArrayEquals(new byte[1000], fetcher.fetch(base + "/1000"));
            assertThrows(IOException.class, () -> fetcher.fetch(base + "/1001"));
            assertThrows(IOException.class, () -> fetcher.fetch(base + "/chunked/1001"));
            assertThrows(IOException.class, () -> fetcher.fetch(base + "/404"));
            assertThrows(IOException.class, () -> fetcher.fetch("about:blank"));
        } finally {
            server.stop(0);
        }
    }
}
