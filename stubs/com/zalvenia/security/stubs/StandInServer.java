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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    private final HttpServer server;
    /** Every request received, as "METHOD path", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Licence server: it knows no licence key, so every licence, activation code and purchase is
        // refused with 400, which the app reads as "Licence key not found".
        refuse("/api/check-license", 400, "Licence key not found");
        refuse("/api/activate-license", 400, "Licence key not found");
        refuse("/api/check-transaction", 400, "Licence key not found");
        accountServer();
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

    // ---- account and anti-theft server: users, sessions, and what the devices send ----

    /** A registered user; sessionKey is the one from the last register or login. */
    public static class Account {
        public final int userId;
        public final String email;
        final String password;
        public volatile String sessionKey;

        Account(int userId, String email, String password) {
            this.userId = userId;
            this.email = email;
            this.password = password;
        }
    }

    /** Registered users by e-mail. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<String, Account>());
    /** JSON bodies of the accepted device-pass and location calls, oldest first. */
    public final List<JsonObject> devicePasswords = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> locations = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Parts (name to content) of each accepted photo upload, oldest first. */
    public final List<Map<String, byte[]>> photos = Collections.synchronizedList(new ArrayList<Map<String, byte[]>>());

    /** Stores a new user; null when the e-mail is already registered. */
    public synchronized Account register(String email, String password) {
        if (accounts.containsKey(email)) {
            return null;
        }
        Account a = new Account(accounts.size() + 1, email, password);
        accounts.put(email, a);
        return a;
    }

    private void accountServer() {
        handle("/register/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = new HashMap<>();
                for (String pair : body(ex).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String email = form.get("app_user_registration[email]");
                String psw = form.get("app_user_registration[plainPassword][first]");
                if (email == null || email.isEmpty() || psw == null || psw.isEmpty()) {
                    error(ex, 101, "Required data is missing");
                } else if (!psw.equals(form.get("app_user_registration[plainPassword][second]"))) {
                    error(ex, 301, "Invalid password");
                } else {
                    Account a = register(email, psw);
                    if (a == null) {
                        error(ex, 302, "This e-mail is already registered");
                    } else {
                        newSession(ex, a);
                    }
                }
            }
        });
        handle("/api/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject user = JsonParser.parseString(body(ex)).getAsJsonObject().getAsJsonObject("user");
                Account a = user == null ? null : accounts.get(text(user.get("email")));
                if (a == null || !a.password.equals(text(user.get("password")))) {
                    error(ex, 303, "Wrong e-mail or password");
                } else {
                    newSession(ex, a);
                }
            }
        });
        keep("/api/device-pass", devicePasswords);
        keep("/api/location", locations);
        handle("/api/photo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, byte[]> parts = multipart(ex);
                byte[] key = parts.get("session_key");
                if (key == null || !isSession(new String(key, StandardCharsets.UTF_8))) {
                    error(ex, 304, "Session expired");
                } else {
                    photos.add(parts);
                    send(ex, 200, "{\"success\":1}");
                }
            }
        });
    }

    /** A JSON call that carries session_key: kept in the list when the key belongs to a user. */
    private void keep(String path, final List<JsonObject> kept) {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject json = JsonParser.parseString(body(ex)).getAsJsonObject();
                if (!isSession(text(json.get("session_key")))) {
                    error(ex, 304, "Session expired");
                } else {
                    kept.add(json);
                    send(ex, 200, "{\"success\":1}");
                }
            }
        });
    }

    private void newSession(HttpExchange ex, Account a) throws IOException {
        a.sessionKey = UUID.randomUUID().toString();
        send(ex, 200, "{\"userId\":" + a.userId + ",\"session_key\":\"" + a.sessionKey + "\"}");
    }

    private boolean isSession(String key) {
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (key != null && key.equals(a.sessionKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** HTTP status of the error replies: 200 unless a test sets a failure status. */
    public volatile int errorStatus = 200;

    /** The error reply that the licence and account servers share. */
    private void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, errorStatus, "{\"error\":1,\"errorCode\":" + code + ",\"errorMessage\":\"" + message + "\"}");
    }

    /** The parts of a multipart/form-data body by name (bytes kept as sent). */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // ISO-8859-1 maps each byte to one char and back, so binary parts survive the split.
        String all = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String content = part.substring(head + 4, part.length() - 2); // drop the CRLF before the next boundary
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private void refuse(String path, final int code, final String message) {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                error(ex, code, message);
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
