package com.pb.spectrum.platform.server.config.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pb.spectrum.platform.server.config.core.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProtocolHandlerTest {

    @Test
    public void esauthSendsAuthorization() throws Exception {
        TestServer.context();
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 means
        // the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // Echoes what the handler received so the client side can assert on it; a missing
            // header would show as the text null.
            byte[] body = (exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestURI())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            int port = http.getAddress().getPort();
            try (InputStream in = new URL("esauth://localhost:" + port + "/http/Basic123/data/file.txt").openStream()) {
                // Traced: /http/Basic123/data/file.txt arrives as header Basic123 and path
                // /data/file.txt, and the echo joins them with one space.
                assertEquals("Basic123 /data/file.txt", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // openConnection alone raises the error, before any request is sent, when nothing
            // follows the /http/ segment.
            IOException missing = assertThrows(IOException.class,
                    () -> new URL("esauth://localhost:" + port + "/http/").openConnection());
            assertEquals("URL is missing auth component", missing.getMessage());
        } finally {
            // Delay 0 stops the server at once, and the finally block makes this happen even when
            // an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void esfileAndEsclientAreNotServedHere() throws Exception {
        TestServer.context();
        assertThrows(UnsupportedOperationException.class, () -> new URL("esfile://host/a.txt").openConnection());
        assertThrows(UnsupportedOperationException.class, () -> new URL("esclient://host/a.txt").openConnection());
    }
}
