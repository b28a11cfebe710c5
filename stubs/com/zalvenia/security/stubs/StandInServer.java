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
        avDatabaseHandlers();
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

    // ---- antivirus database ----

    private volatile String avdbVersion;
    private volatile byte[] avdbZip;

    /**
     * Builds the database the app downloads from a plain list, one "md5 virus-name" a line. The zip
     * holds base1.xml.sign (256 little-endian counts, one per hash block, then the 16-byte hashes
     * block after block; a hash's block is its first byte) and base1.xml.names (the names, one a
     * line, in the order of the hashes). Until one is set the server has no database (404).
     */
    public void setAvDatabase(String version, List<String> lines) throws IOException {
        List<String> sorted = new ArrayList<String>(lines);
        Collections.sort(sorted, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.substring(0, 2).toLowerCase().compareTo(b.substring(0, 2).toLowerCase());
            }
        });
        java.nio.ByteBuffer counts = java.nio.ByteBuffer.allocate(1024).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        StringBuilder names = new StringBuilder();
        for (String line : sorted) {
            String hash = line.substring(0, 32);
            int block = Integer.parseInt(hash.substring(0, 2), 16);
            counts.putInt(block * 4, counts.getInt(block * 4) + 1);
            for (int i = 0; i < 32; i += 2) {
                hashes.write(Integer.parseInt(hash.substring(i, i + 2), 16));
            }
            names.append(line.substring(32).trim()).append('\n');
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(zip);
        zos.putNextEntry(new java.util.zip.ZipEntry("base1.xml.sign"));
        zos.write(counts.array());
        zos.write(hashes.toByteArray());
        zos.putNextEntry(new java.util.zip.ZipEntry("base1.xml.names"));
        zos.write(names.toString().getBytes(StandardCharsets.UTF_8));
        zos.close();
        avdbZip = zip.toByteArray();
        avdbVersion = version;
    }

    private void avDatabaseHandlers() {
        handle("/avdb/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (avdbVersion == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/plain", avdbVersion.getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        handle("/avdb/base.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (avdbZip == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/zip", avdbZip);
                }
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
