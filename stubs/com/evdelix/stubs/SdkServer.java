package com.evdelix.stubs;

// Plain stand-in for the SDK's server, for the tests: /v1/multipleDomain and the WeChat bind on
// 127.0.0.1 (JDK HttpServer). start() routes every https URL of this JVM to the newest one.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    /** What /v1/multipleDomain answers; null answers status 500. */
    public volatile String domains;
    private final Map<String, String> boundCodes = new ConcurrentHashMap<>();
    private final HttpServer server;

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/multipleDomain", ex -> answer(ex, domains));
        server.createContext("/v1/bindActivityMpUser", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
            String user = form.getOrDefault("game_user_id", ""), code = form.getOrDefault("code", "");
            int ret = user.isEmpty() || code.isEmpty() ? 100001 : boundCodes.putIfAbsent(code, user) == null ? 1 : 110001;
            answer(ex, "{\"ret\":" + ret + "}");
        });
        server.start();
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    public static SdkServer start() throws IOException {
        SdkServer stub = new SdkServer();
        // Robolectric reloads test classes per sandbox while the URL factory is JVM-wide.
        System.setProperty("sdkserver.port", "" + stub.server.getAddress().getPort());
        if (System.getProperty("sdkserver.routed") == null) {
            System.setProperty("sdkserver.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("sdkserver.port"), u.getFile()).openConnection();
                }
            });
        }
        return stub;
    }

    public void stop() {
        server.stop(0);
    }
}
