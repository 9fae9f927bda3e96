// Stands in for the IM cloud service (test-only): a JSON-over-HTTP message relay under /im/.
package com.ray.antush.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.stubserver.Store.Account;
import com.ray.antush.stubserver.Store.Group;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * connect / send / poll / blacklist. Users are known by guid; messages wait in a per-user queue
 * until polled, so offline users get them on their next poll. A newer connect of the same user
 * makes the older sessions see kicked=true.
 */
final class ImRelay {

    private final StubServer server;
    private final Store store;
    /** guid -> newest session */
    private final Map<String, String> currentSession = new HashMap<>();
    /** session -> guid, for every session ever handed out */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    /** guid -> guids this user blacklisted */
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    private long nextMessageId = 1;

    ImRelay(StubServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/im/".length());
        Map<String, String> query = StubServer.parseForm(ex.getRequestURI().getRawQuery());
        JsonObject in = new JsonObject();
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (!body.isEmpty()) {
                try {
                    in = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    StubServer.sendJson(ex, 400, error(400));
                    return;
                }
            }
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!in.has(e.getKey())) in.addProperty(e.getKey(), e.getValue());
        }
        JsonObject out;
        int status = 200;
        synchronized (store) {
            Account me = store.byToken(StubServer.str(in, "token"));
            if (me == null) {
                out = error(401);
                status = 401;
            } else {
                switch (op) {
                    case "connect": out = connect(me); break;
                    case "send": out = send(me, in); break;
                    case "poll": out = poll(me, StubServer.str(in, "session")); break;
                    case "blacklist": out = blacklist(me, in); break;
                    default: out = error(404); status = 404; break;
                }
            }
        }
        StubServer.sendJson(ex, status, out);
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private JsonObject connect(Account me) {
        String session = store.randomHex(12);
        currentSession.put(me.guid, session);
        sessions.put(session, me.guid);
        JsonObject o = new JsonObject();
        o.addProperty("userId", me.guid);
        o.addProperty("session", session);
        return o;
    }

    private JsonObject poll(Account me, String session) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        boolean kicked = session == null || !me.guid.equals(sessions.get(session))
                || !session.equals(currentSession.get(me.guid));
        o.addProperty("kicked", kicked);
        if (!kicked) {
            List<JsonObject> q = queues.remove(me.guid);
            if (q != null) for (JsonObject m : q) list.add(m);
        }
        o.add("messages", list);
        return o;
    }

    private JsonObject blacklist(Account me, JsonObject in) {
        String target = StubServer.str(in, "userId");
        String op = StubServer.str(in, "op");
        Set<String> set = blacklists.computeIfAbsent(me.guid, k -> new HashSet<>());
        if (target == null || target.isEmpty()) return error(400);
        if ("add".equals(op)) set.add(target);
        else if ("remove".equals(op)) set.remove(target);
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        o.addProperty("blacklisted", set.contains(target));
        return o;
    }

    private JsonObject send(Account me, JsonObject in) {
        String type = StubServer.str(in, "type");
        String targetId = StubServer.str(in, "targetId");
        String objectName = StubServer.str(in, "objectName");
        String content = StubServer.str(in, "content");
        long now = System.currentTimeMillis();
        String uid = UUID.randomUUID().toString();
        long id = nextMessageId++;
        if ("GROUP".equals(type)) {
            Group g = targetId == null ? null : store.groups.get(targetId);
            if (g == null || !g.members.containsKey(me.userId)) return error(22406); // not in group
            for (String memberUid : g.members.keySet()) {
                if (memberUid.equals(me.userId)) continue;
                Account to = store.byUid(memberUid);
                enqueue(to.guid, message(uid, me.guid, type, g.groupId, objectName, content, now));
            }
        } else {
            Account to = store.byGuid(targetId);
            if (to == null) return error(404);
            Set<String> bl = blacklists.get(to.guid);
            if (bl != null && bl.contains(me.guid)) return error(405); // receiver blacklisted sender
            if (!Store.HELPER_ID.equals(to.guid)) {
                enqueue(to.guid, message(uid, me.guid, type == null ? "PRIVATE" : type, me.guid,
                        objectName, content, now));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("messageId", id);
        o.addProperty("uid", uid);
        o.addProperty("sentTime", now);
        return o;
    }

    private static JsonObject message(String uid, String sender, String type, String targetId,
                                      String objectName, String content, long sentTime) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("senderId", sender);
        m.addProperty("type", type);
        m.addProperty("targetId", targetId);
        m.addProperty("objectName", objectName);
        m.addProperty("content", content);
        m.addProperty("sentTime", sentTime);
        return m;
    }

    private void enqueue(String guid, JsonObject m) {
        queues.computeIfAbsent(guid, k -> new ArrayList<>()).add(m);
    }

    /** A text from the helper account, in the app's own message type (RC:AtsMessage). */
    void sendFromHelper(Account to, String text) {
        Account helper = store.byUid(Store.HELPER_ID);
        JsonObject body = new JsonObject();
        body.addProperty("content", ServerDes.encode(text));
        body.addProperty("guid", "helper_" + nextMessageId);
        body.addProperty("flag", 0);
        body.addProperty("effTime", 0);
        body.addProperty("senderName", helper.userName);
        String content = Base64.getEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8));
        nextMessageId++;
        enqueue(to.guid, message(UUID.randomUUID().toString(), helper.guid, "PRIVATE", helper.guid,
                "RC:AtsMessage", content, System.currentTimeMillis()));
        server.log("helper -> " + to.guid + ": " + text);
    }

    /** A web page from the helper account (RC:WebMessage: guid, title, content, url). */
    void sendWebFromHelper(Account to, String title, String text, String url) {
        Account helper = store.byUid(Store.HELPER_ID);
        JsonObject body = new JsonObject();
        body.addProperty("guid", "web_" + nextMessageId);
        body.addProperty("title", title);
        body.addProperty("content", text);
        body.addProperty("url", url);
        String content = Base64.getEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8));
        nextMessageId++;
        enqueue(to.guid, message(UUID.randomUUID().toString(), helper.guid, "PRIVATE", helper.guid,
                "RC:WebMessage", content, System.currentTimeMillis()));
        server.log("helper web page -> " + to.guid + ": " + url);
    }
}
