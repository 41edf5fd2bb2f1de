package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertThrows;

import com.google.gson.stream.MalformedJsonException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /** Serves one fixed JSON body for every request, on a free port of 127.0.0.1. */
    private static HttpServer serving(String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void contentAfterTheJsonFailsTheCall() throws Exception {
        HttpServer server = serving("{\"user_info\":{\"auth\":1}}{\"user_info\":{\"auth\":0}}");
        try {
            XtreamApiService api = RetrofitClient.INSTANCE.createApiService(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // The client's Gson reads strictly, so its reader refuses the second value before the
            // converter's own end-of-document check (q.z.a.c) is reached.
            assertThrows(MalformedJsonException.class, () -> api.authenticate("demo", "secret").execute());
        } finally {
            server.stop(0);
        }
    }
}
