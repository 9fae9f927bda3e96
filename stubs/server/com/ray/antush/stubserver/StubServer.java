// Stands in for the app's backend (test-only): a small working replacement server, all in memory.
package com.ray.antush.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.stubserver.Store.Account;
import com.ray.antush.stubserver.Store.Group;
import com.ray.antush.stubserver.Store.Refusal;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Endpoints:
 * POST /apicenter  form code=N&data=URLENC(DES(json)) -> DES({"result":1|0,"msg":..,"data":..})
 * POST /api  form param=DES(json with code), version B's protocol (BApi), over the same store
 * GET  /sms?phone=P  the last SMS code "sent" to P (there is no SMS gateway; codes are also logged)
 * POST /qiniu/upload  multipart (key, token, file) or a raw body with ?key=&token=; stores the file
 * GET  /files/KEY  a stored file (the prefixUrl handed out by code 7)
 * /im/connect|send|poll|blacklist  the IM relay (ImRelay)
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store = new Store();
    final ImRelay im;
    private final String baseUrl;

    private StubServer(int port) throws IOException {
        im = new ImRelay(this, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/apicenter", this::guard);
        http.createContext("/api", this::guard);
        http.createContext("/sms", this::guard);
        http.createContext("/qiniu/upload", this::guard);
        http.createContext("/files/", this::guard);
        http.createContext("/im/", this::guard);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts on the port (0 = any free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The last SMS code sent to the phone (any type), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastCode.get(phone);
        }
    }

    /** The operators' console: the feedback a user sent (version B's code 5), oldest first. */
    public List<String> feedbackOf(String uid) {
        synchronized (store) {
            Store.Account a = store.byUid(uid);
            return a == null ? new ArrayList<String>() : new ArrayList<>(a.feedback);
        }
    }

    /** The operators' console: a user's protection mail (version B's code 15), or null. */
    public String protectMailOf(String uid) {
        synchronized (store) {
            Store.Account a = store.byUid(uid);
            return a == null ? null : a.email;
        }
    }

    /**
     * The operators' console: the helper account pushes a web page (RC:WebMessage) to the user
     * with the guid. False when no such user.
     */
    public boolean pushWebFromHelper(String guid, String title, String content, String url) {
        synchronized (store) {
            Store.Account to = store.byGuid(guid);
            if (to == null) return false;
            im.sendWebFromHelper(to, title, content, url);
            return true;
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = start(port);
        s.log("listening at " + s.baseUrl());
        System.out.println(s.baseUrl());
        // runs until killed
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- dispatch ----

    private void guard(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apicenter")) api(ex);
            else if (path.equals("/api")) BApi.handle(this, ex);
            else if (path.startsWith("/sms")) sms(ex);
            else if (path.startsWith("/qiniu/upload")) upload(ex);
            else if (path.startsWith("/files/")) file(ex);
            else if (path.startsWith("/im/")) im.handle(ex);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        JsonObject reply = new JsonObject();
        try {
            int code;
            try {
                code = Integer.parseInt(form.get("code").trim());
            } catch (RuntimeException e) {
                throw new Refusal("参数错误");
            }
            String plain = form.get("data") == null ? null : ServerDes.decode(form.get("data"));
            if (plain == null) throw new Refusal("参数错误");
            JsonObject data;
            try {
                data = JsonParser.parseString(plain).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refusal("参数错误");
            }
            Call call = new Call(this, data, hostUrl(ex));
            Object payload;
            synchronized (store) {
                payload = dispatch(code, call);
            }
            reply.addProperty("result", 1);
            reply.addProperty("msg", "成功");
            if (payload instanceof JsonElement) reply.add("data", (JsonElement) payload);
            else if (payload != null) reply.addProperty("data", payload.toString());
        } catch (Refusal r) {
            reply.addProperty("result", 0);
            reply.addProperty("msg", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("result", 0);
            reply.addProperty("msg", "服务器错误");
        }
        send(ex, 200, "text/plain; charset=UTF-8", ServerDes.encode(reply.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static Object dispatch(int code, Call c) {
        switch (code) {
            case 1: case 2: case 3: case 4: case 7: case 8: case 9: case 10: case 11:
            case 14: case 15: case 16: case 17: case 18: case 20: case 40:
                return Accounts.handle(code, c);
            case 21: case 22: case 23: case 24: case 25: case 27: case 28: case 29: case 30: case 31:
            case 32: case 33: case 35:
            case 50: case 51: case 52: case 53: case 54: case 55: case 56: case 59: case 60:
                return Social.handle(code, c);
            default:
                throw new Refusal("未知的请求");
        }
    }

    /** The address the client used, so handed-out URLs point back at this server. */
    private String hostUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl : "http://" + host + "/";
    }

    private void sms(HttpExchange ex) throws IOException {
        String phone = parseForm(ex.getRequestURI().getRawQuery()).get("phone");
        String code = phone == null ? null : lastSmsCode(phone);
        if (code == null) send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
        else send(ex, 200, "text/plain; charset=UTF-8", code.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        byte[] fileData = body;
        String fileType = "application/octet-stream";
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) {
            fileData = null;
            for (Part p : Part.parse(body, ctype)) {
                if ("file".equals(p.name) || p.fileName != null) {
                    fileData = p.data;
                    if (p.contentType != null) fileType = p.contentType;
                } else if (p.name != null) {
                    fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
        } else if (ctype != null && !ctype.startsWith("application/x-www-form-urlencoded")) {
            fileType = ctype;
        }
        JsonObject out = new JsonObject();
        String token = fields.get("token");
        synchronized (store) {
            // This stub only looks the token up in its own map and compares the stored expiry.
            // Qiniu instead accepts a signed upload token whose put policy carries the deadline,
            // so tokens it would accept are refused here unless this server handed them out.
            Long expires = token == null ? null : store.uploadTokens.get(token);
            if (expires == null || expires < System.currentTimeMillis()) {
                out.addProperty("error", "invalid token");
                sendJson(ex, 401, out);
                return;
            }
            if (fileData == null) {
                out.addProperty("error", "file is missing");
                sendJson(ex, 400, out);
                return;
            }
            // Unlike Qiniu, whose upload reply gives as "hash" its own etag (a URL-safe Base64
            // value built on SHA-1), this stub puts the MD5 hex of the bytes in "hash", and uses
            // it as the key when none is sent.
            String hash = Store.md5(fileData);
            String key = fields.get("key");
            if (key == null || key.isEmpty()) key = hash;
            Store.StoredFile f = new Store.StoredFile();
            f.data = fileData;
            f.contentType = fileType;
            store.files.put(key, f);
            out.addProperty("hash", hash);
            out.addProperty("key", key);
        }
        sendJson(ex, 200, out);
    }

    private void file(HttpExchange ex) throws IOException {
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(key);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = f.contentType;
        if (type == null || type.startsWith("application/octet-stream")) {
            String k = key.toLowerCase();
            type = k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : k.endsWith(".png") ? "image/png"
                    : "application/octet-stream";
        }
        send(ex, 200, type, f.data);
    }

    // ---- HTTP helpers ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A JSON value as text (numbers too); null when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** One request to /apicenter: its data and the helpers the codes use. */
    static final class Call {
        final StubServer server;
        final Store store;
        final JsonObject data;
        final String baseUrl;

        Call(StubServer server, JsonObject data, String baseUrl) {
            this.server = server;
            this.store = server.store;
            this.data = data;
            this.baseUrl = baseUrl;
        }

        String str(String key) {
            return StubServer.str(data, key);
        }

        int num(String key, int def) {
            String v = str(key);
            try {
                return v == null ? def : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> strList(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = data.get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : (JsonArray) e) if (x != null && !x.isJsonNull()) out.add(x.getAsString());
            }
            return out;
        }

        /** The account whose userId is in key; refused when unknown. */
        Account user(String key) {
            Account a = store.byUid(str(key));
            if (a == null) throw new Refusal("用户不存在");
            return a;
        }

        /** Another user given by userId or guid. */
        Account userRef(String key) {
            String v = str(key);
            Account a = store.byUid(v);
            if (a == null) a = store.byGuid(v);
            if (a == null) throw new Refusal("用户不存在");
            return a;
        }

        Group group() {
            String id = str("groupId");
            Group g = id == null ? null : store.groups.get(id);
            if (g == null) throw new Refusal("群不存在");
            return g;
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;

        static List<Part> parse(byte[] body, String contentType) {
            List<Part> parts = new ArrayList<>();
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null) return parts;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd >= 0 && headEnd <= end) {
                    Part part = new Part();
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    for (String line : head.split("\r\n")) {
                        String lower = line.toLowerCase();
                        if (lower.startsWith("content-disposition:")) {
                            part.name = attr(line, "name");
                            part.fileName = attr(line, "filename");
                        } else if (lower.startsWith("content-type:")) {
                            part.contentType = line.substring(13).trim();
                        }
                    }
                    int dataStart = headEnd + 4;
                    part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
                    parts.add(part);
                }
                pos = next;
            }
            return parts;
        }

        private static String attr(String line, String name) {
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(name + "=")) {
                    String v = p.substring(name.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
