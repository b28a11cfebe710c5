/*
 * STAND-IN SERVER. It replaces, on this machine, the servers the app talks to and that cannot be
 * had here: the licence server (it always refuses: it makes no key and accepts none), the account
 * and anti-theft server, and the antivirus database server. The app reaches it through its server
 * setting (SP "server_url"), which the launcher and the tests point at this server's base address.
 */
package com.zalvenia.security.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServer {

    private final HttpServer server;
    /** Every request received, as "METHOD path", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Licence server: every licence, activation code and purchase is refused.
        refuse("/api/check-license", 401, "License not found");
        refuse("/api/activate-license", 402, "Invalid license key");
        refuse("/api/check-transaction", 403, "Transaction not found");
        server.start();
    }

    /** Base address for the app's server setting, e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(String path, final int code, final String message) {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, "{\"error\":1,\"errorCode\":" + code + ",\"errorMessage\":\"" + message + "\"}");
            }
        });
    }

    private void handle(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                handler.handle(ex);
            }
        });
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
