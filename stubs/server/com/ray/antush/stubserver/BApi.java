// Stands in for the app's backend (test-only): version B's protocol on /api, over the same store as /apicenter.
package com.ray.antush.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.stubserver.Store.Account;
import com.ray.antush.stubserver.Store.Refusal;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST /api  form param=DES(json with "code" and the fields) -> DES(reply), as version B's
 * net/RequestUtil and net/RequestHandler send and parse it. B's codes are its own numbers; each is
 * answered through the /apicenter code that does the same thing where there is one.
 * Replies: an object with "result" "1" and the fields B reads (MsgVo, UserVo, ObtainNoteCode,
 * CheckNoteCode, CertObj, RsVo); a refusal puts its text in "result", which B's screens show.
 * Codes 25 and 27 answer a bare list of contacts (CtsInfo), code 37 a bare contact, or JSON null
 * when refused.
 * B sends every SMS code as type 1 (register, forgot password, bind, change phone alike).
 */
final class BApi {

    private BApi() {
    }

    static void handle(StubServer server, HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.parseForm(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        int code = 0;
        JsonElement reply;
        try {
            String plain = form.get("param") == null ? null : ServerDes.decode(form.get("param"));
            if (plain == null) throw new Refusal("参数错误");
            JsonObject data;
            try {
                data = JsonParser.parseString(plain).getAsJsonObject();
                code = Integer.parseInt(data.get("code").getAsString().trim());
            } catch (RuntimeException e) {
                throw new Refusal("参数错误");
            }
            StubServer.Call call = new StubServer.Call(server, data, server.baseUrl());
            synchronized (server.store) {
                reply = dispatch(code, call);
            }
        } catch (Refusal r) {
            reply = code == 37 ? JsonNull.INSTANCE : refusal(r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = code == 37 ? JsonNull.INSTANCE : refusal("服务器错误");
        }
        StubServer.send(ex, 200, "text/plain; charset=UTF-8", ServerDes.encode(reply.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement dispatch(int code, StubServer.Call c) {
        Store s = c.store;
        switch (code) {
            case 1: // CheckLoginName: "1" while no account has the phone
            case 3: // checkNoteCode
            case 14: // modifyPwd (uid, oldPwd, newPwd as md5)
                Accounts.handle(code, c);
                return ok();
            case 2: { // getNoteCode
                String tel = c.str("name");
                Accounts.checkPhone(tel);
                Accounts.sms(c, tel, Accounts.SMS_REGISTER);
                return ok();
            }
            case 4: { // regist, after code 3
                Account a = Accounts.register(c, true);
                JsonObject o = ok();
                o.addProperty("id", a.userId);
                o.addProperty("code", a.aaNo);
                o.addProperty("ext", a.guid);
                return o;
            }
            case 5: { // feedback
                Account a = c.user("uid");
                String content = c.str("content");
                if (content == null || content.trim().isEmpty()) throw new Refusal("反馈内容不能为空");
                a.feedback.add(content.trim());
                c.server.log("feedback from uid=" + a.userId + ": " + content.trim());
                return ok();
            }
            case 7: { // getQiniuToken of one bucket: ext token, value expiry (ms), ext1 the files' address
                c.user("uid");
                String bucket = c.str("bucket");
                if (bucket == null || bucket.isEmpty()) throw new Refusal("参数错误");
                long expires = System.currentTimeMillis() + Store.TOKEN_TTL;
                JsonObject o = ok();
                o.addProperty("ext", Accounts.uploadToken(s, bucket, expires));
                o.addProperty("value", String.valueOf(expires));
                o.addProperty("ext1", c.baseUrl + "files/");
                return o;
            }
            case 10: { // loginByWay (way, openid, name, sex, head)
                JsonObject u = (JsonObject) Accounts.handle(10, c);
                JsonObject o = userVo(u, StubServer.str(u, "userId"));
                o.addProperty("token", StubServer.str(u, "token"));
                return o;
            }
            case 13: { // getUserCert: the account's own key material, the same that A's login hands out
                Account a = c.user("uid");
                JsonObject o = ok();
                o.addProperty("pri", a.key);
                o.addProperty("pub", a.pubInfo);
                o.addProperty("pwd", a.keyPwd);
                return o;
            }
            case 15: { // modifyUserInfo: protection mail, or a phone checked through code 3
                Account a = c.user("uid");
                String tel = c.str("tel");
                if (tel != null && !tel.isEmpty()) {
                    Accounts.checkPhone(tel);
                    Account other = s.byTel(tel);
                    if (other != null && other != a) throw new Refusal("该手机号已被其他账号绑定");
                    if (!s.takeVerified(tel, Accounts.SMS_REGISTER)) throw new Refusal("请先验证手机号");
                    a.tel = tel;
                }
                String email = c.str("email");
                if (email != null && !email.isEmpty()) a.email = email;
                return ok();
            }
            case 16: { // modifyPersionInfo (name, sex, headPic)
                Accounts.handle(16, with(c, "headUrl", c.str("headPic")));
                Account a = c.user("uid");
                JsonObject o = ok();
                o.addProperty("value", a.userName);
                o.addProperty("ext", a.headUrl);
                return o;
            }
            case 17: // forgetPwd (name, pwd), after code 3
                Accounts.resetPwd(c, Accounts.SMS_REGISTER);
                return ok();
            case 21: // addFriendByAano (uid, tel = aaNo, type 1) / addFriend (uid, tel = phone, type 0)
                Social.handle(21, c);
                return ok();
            case 22: // acceptFriendRequests (uid, fid = the asker)
                Social.handle(22, with(c, "friendId", c.str("fid")));
                return ok();
            case 23: // modifyRemark (uid, fid, nickname)
            case 24: // removeFriend (uid, fid)
                Social.handle(code, with(c, "friendId", c.str("fid")));
                return ok();
            case 25: { // getContactList; B counts pages from 0. With isNew 1 each page handed out
                // leaves the new ones, so the next is again the first.
                int page = c.num("isNew", 0) == 1 ? 1 : c.num("pageno", 0) + 1;
                JsonObject p = (JsonObject) Social.handle(25, with(c, "pageno", String.valueOf(page)));
                return p.get("list");
            }
            case 26: { // getPubCertById: the public key of the user "uid"
                JsonObject o = ok();
                o.addProperty("ext", c.userRef("uid").pubInfo);
                return o;
            }
            case 27: { // getNewFriendList, pages from 0
                String page = String.valueOf(c.num("pageno", 0) + 1);
                JsonObject p = (JsonObject) Social.handle(27, with(c, "pageno", page));
                return p.get("list");
            }
            case 29: { // checkMutiLinkmanStatus (uid, tels): val maps each user's number to its relation
                JsonArray asked = new JsonArray();
                for (String tel : c.strList("tels")) {
                    JsonObject m = new JsonObject();
                    m.addProperty("tel", tel);
                    asked.add(m);
                }
                JsonObject data = c.data.deepCopy();
                data.add("tels", asked);
                JsonObject p = (JsonObject) Social.handle(29, new StubServer.Call(c.server, data, c.baseUrl));
                JsonObject val = new JsonObject();
                for (JsonElement e : p.getAsJsonArray("list")) {
                    JsonObject m = e.getAsJsonObject();
                    if ("-9".equals(StubServer.str(m, "status"))) continue; // no user (or the asker)
                    JsonObject v = new JsonObject();
                    v.addProperty("status", StubServer.str(m, "status"));
                    v.addProperty("name", StubServer.str(m, "userName"));
                    v.addProperty("head", StubServer.str(m, "headUrl"));
                    val.add(StubServer.str(m, "tel"), v);
                }
                JsonObject o = ok();
                o.add("val", val);
                return o;
            }
            case 37: // getCtsInfo (targetId a guid or uid)
                return (JsonObject) Social.handle(30, c);
            case 38: { // findUserByAaNo; ext is the relation
                JsonObject u = (JsonObject) Social.handle(31, c);
                JsonObject o = userVo(u, StubServer.str(u, "friendId"));
                o.addProperty("ext", StubServer.str(u, "status"));
                return o;
            }
            case 42: { // deleteQiniuFile (type 0: the key) / clearQiniuFile (type 1: every key with the prefix)
                c.user("uid");
                if (c.num("type", 0) == 1) {
                    String prefix = c.str("key");
                    if (prefix == null || prefix.isEmpty()) throw new Refusal("参数错误");
                    s.files.keySet().removeIf(k -> k.startsWith(prefix));
                } else {
                    Accounts.handle(40, c);
                }
                return ok();
            }
            case 43: { // getNewFriendCount: the requests waiting for uid, in ext
                Account a = c.user("uid");
                JsonObject o = ok();
                o.addProperty("ext", String.valueOf(s.requestsTo(a.userId).size()));
                return o;
            }
            default:
                throw new Refusal("未知的请求");
        }
    }

    /** The call with one more field, under the name the /apicenter code reads. */
    private static StubServer.Call with(StubServer.Call c, String key, String value) {
        JsonObject data = c.data.deepCopy();
        data.addProperty(key, value);
        return new StubServer.Call(c.server, data, c.baseUrl);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        return o;
    }

    /** B's UserVo: the user's fields under B's names, with the given id as atsUserId. */
    private static JsonObject userVo(JsonObject u, String atsUserId) {
        JsonObject o = ok();
        o.addProperty("atsUserId", atsUserId);
        o.addProperty("aaNo", StubServer.str(u, "aaNo"));
        o.addProperty("guid", StubServer.str(u, "guid"));
        o.addProperty("userName", StubServer.str(u, "userName"));
        o.addProperty("headPic", StubServer.str(u, "headUrl"));
        o.addProperty("sex", StubServer.str(u, "sex"));
        o.addProperty("phone", StubServer.str(u, "tel"));
        return o;
    }

    private static JsonObject refusal(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", msg);
        return o;
    }
}
