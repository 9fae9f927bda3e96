// Stands in for the app's backend (test-only): the in-memory data behind the replacement server.
package com.ray.antush.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts, SMS codes, friendships, friend requests, groups, upload tokens and files, all in memory.
 * Every access goes through the server's single lock (the handlers synchronize on the Store).
 */
final class Store {

    /** Guid and uid of the helper account; the app hard-codes the same id. */
    static final String HELPER_ID = com.ray.antush.constants.Constants.TARGET_ID_ANTUSHENG;

    static final long CODE_TTL = 10 * 60 * 1000L;
    static final long TOKEN_TTL = 60 * 60 * 1000L;

    static final class Account {
        String userId;
        String guid;
        String aaNo;
        String tel;
        String pwd;          // md5 of the login password, as the app sends it
        String userName;
        String sex = "0";
        String headUrl;
        String token;        // IM token
        String key;          // Base64 PKCS#8 private key
        String pubInfo;      // Base64 X.509 public key
        String keyPwd;       // password handed to the CF library together with key
        String way;          // social sign-in way, with openid
        String openid;
        String location;
        String email;        // protection mail (version B's code 15)
        long lastLogin;
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<String> feedback = new ArrayList<>(); // version B's code 5
    }

    static final class SmsCode {
        String code;
        long expires;
        boolean verified;    // checked once through code 3
    }

    static final class Friend {
        String remark;
        boolean delivered;   // already handed out by code 25
    }

    static final class FriendRequest {
        long time;
        boolean seen;        // shown by code 27
    }

    static final class Member {
        String nickName;
        int isRecMsg = 1;
        final long joinDate = System.currentTimeMillis();
    }

    static final class Group {
        String groupId;
        String groupName;
        String headUrl;
        String ownerUid;
        final long createTime = System.currentTimeMillis();
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
    }

    static final class StoredFile {
        byte[] data;
        String contentType;
    }

    final SecureRandom random = new SecureRandom();
    final LinkedHashMap<String, Account> accounts = new LinkedHashMap<>();
    /** phone + "#" + type -> code */
    final Map<String, SmsCode> codes = new HashMap<>();
    /** phone -> last code sent, any type */
    final Map<String, String> lastCode = new HashMap<>();
    /** uid -> (friend uid -> friendship as seen by uid) */
    final Map<String, LinkedHashMap<String, Friend>> friends = new HashMap<>();
    /** receiver uid -> (sender uid -> request) */
    final Map<String, LinkedHashMap<String, FriendRequest>> requests = new HashMap<>();
    final LinkedHashMap<String, Group> groups = new LinkedHashMap<>();
    /** upload token -> expiry */
    final Map<String, Long> uploadTokens = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    private int nextUid = 10001;
    private int nextGroup = 1;

    Store() {
        Account helper = newAccount(HELPER_ID);
        helper.userName = "小助手";
        helper.sex = "0";
    }

    // ---- lookups ----

    Account byUid(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    Account byGuid(String guid) {
        if (guid == null) return null;
        for (Account a : accounts.values()) if (guid.equals(a.guid)) return a;
        return null;
    }

    Account byTel(String tel) {
        if (tel == null || tel.isEmpty()) return null;
        for (Account a : accounts.values()) if (tel.equals(a.tel)) return a;
        return null;
    }

    Account byAaNo(String aaNo) {
        if (aaNo == null || aaNo.isEmpty()) return null;
        for (Account a : accounts.values()) if (aaNo.equals(a.aaNo)) return a;
        return null;
    }

    Account byToken(String token) {
        if (token == null) return null;
        for (Account a : accounts.values()) if (token.equals(a.token)) return a;
        return null;
    }

    Account bySocial(String way, String openid) {
        for (Account a : accounts.values()) {
            if (openid.equals(a.openid) && String.valueOf(way).equals(a.way)) return a;
        }
        return null;
    }

    // ---- accounts ----

    /** New account with ids, IM token and RSA-2048 key material; made a friend of the helper. */
    Account newAccount(String fixedId) {
        Account a = new Account();
        a.userId = fixedId != null ? fixedId : String.valueOf(nextUid++);
        a.guid = fixedId != null ? fixedId : UUID.randomUUID().toString().replace("-", "");
        do {
            a.aaNo = String.valueOf(10000000 + random.nextInt(90000000));
        } while (byAaNo(a.aaNo) != null);
        a.token = "imt_" + randomHex(24);
        a.keyPwd = randomHex(8);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048, random);
            KeyPair kp = g.generateKeyPair();
            a.key = Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded());
            a.pubInfo = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        accounts.put(a.userId, a);
        if (fixedId == null) {
            Account helper = accounts.get(HELPER_ID);
            if (helper != null) makeFriends(a, helper);
        }
        return a;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- SMS codes ----

    String sendCode(String tel, int type) {
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_TTL;
        codes.put(tel + "#" + type, c);
        lastCode.put(tel, c.code);
        return c.code;
    }

    /** Checks and uses up a code; a successful check leaves the phone verified for that type. */
    void checkCode(String tel, int type, String code) {
        SmsCode c = codes.get(tel + "#" + type);
        if (c == null || c.verified || code == null || !c.code.equals(code.trim())) {
            throw new Refusal("验证码错误");
        }
        if (c.expires < System.currentTimeMillis()) {
            codes.remove(tel + "#" + type);
            throw new Refusal("验证码已过期，请重新获取");
        }
        c.verified = true;
    }

    boolean codeVerified(String tel, int type) {
        SmsCode c = codes.get(tel + "#" + type);
        return c != null && c.verified && c.expires >= System.currentTimeMillis();
    }

    /** True once per successful check of this phone and type that has not expired yet. */
    boolean takeVerified(String tel, int type) {
        SmsCode c = codes.get(tel + "#" + type);
        if (c == null || !c.verified || c.expires < System.currentTimeMillis()) return false;
        codes.remove(tel + "#" + type);
        return true;
    }

    // ---- friends ----

    Map<String, Friend> friendsOf(String uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    Map<String, FriendRequest> requestsTo(String uid) {
        return requests.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    boolean areFriends(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    void makeFriends(Account a, Account b) {
        friendsOf(a.userId).putIfAbsent(b.userId, new Friend());
        friendsOf(b.userId).putIfAbsent(a.userId, new Friend());
        requestsTo(a.userId).remove(b.userId);
        requestsTo(b.userId).remove(a.userId);
    }

    /** Relation of other as seen by me: 1 friend, 0 my request waits, -1 their request waits, -5 none. */
    int relation(Account me, Account other) {
        if (areFriends(me.userId, other.userId)) return 1;
        if (requestsTo(other.userId).containsKey(me.userId)) return 0;
        if (requestsTo(me.userId).containsKey(other.userId)) return -1;
        return -5;
    }

    // ---- groups ----

    Group newGroup() {
        Group g = new Group();
        g.groupId = "g" + (nextGroup++);
        groups.put(g.groupId, g);
        return g;
    }

    // ---- JSON views ----

    /** The User the app keeps after register / login. */
    JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        o.addProperty("guid", a.guid);
        o.addProperty("aaNo", a.aaNo);
        o.addProperty("tel", a.tel);
        o.addProperty("userName", a.userName);
        o.addProperty("sex", a.sex);
        o.addProperty("headUrl", a.headUrl);
        o.addProperty("token", a.token);
        o.addProperty("key", a.key);
        o.addProperty("pwd", a.keyPwd);
        o.addProperty("pubInfo", a.pubInfo);
        return o;
    }

    /** A contact (CtsInfo) of other as seen by me. */
    JsonObject ctsJson(Account me, Account other) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", me.userId); // owner of the contact row
        o.addProperty("friendId", other.userId);
        o.addProperty("guid", other.guid);
        o.addProperty("userName", other.userName);
        Friend f = friendsOf(me.userId).get(other.userId);
        if (f != null && f.remark != null) o.addProperty("nickName", f.remark);
        o.addProperty("aaNo", other.aaNo);
        o.addProperty("tel", other.tel);
        o.addProperty("headUrl", other.headUrl);
        o.addProperty("sex", other.sex);
        o.addProperty("pubInfo", other.pubInfo);
        o.addProperty("status", String.valueOf(relation(me, other)));
        if (other.location != null) o.addProperty("location", other.location);
        return o;
    }

    JsonObject memberJson(Group g, String uid) {
        Account a = byUid(uid);
        Member m = g.members.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.groupId);
        o.addProperty("memberId", a.guid);
        o.addProperty("userName", a.userName);
        if (m.nickName != null) o.addProperty("nickName", m.nickName);
        o.addProperty("headUrl", a.headUrl);
        o.addProperty("aaNo", a.aaNo);
        o.addProperty("sex", a.sex);
        o.addProperty("pubInfo", a.pubInfo);
        o.addProperty("joinDate", m.joinDate);
        o.addProperty("isMaster", uid.equals(g.ownerUid) ? 1 : 0);
        o.addProperty("isRecMsg", m.isRecMsg);
        o.addProperty("status", "1");
        return o;
    }

    /** GroupInfo as seen by uid: status "1" for a member (with members), "-1" otherwise. */
    JsonObject groupJson(Group g, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("uId", uid);
        o.addProperty("groupId", g.groupId);
        o.addProperty("groupName", g.groupName);
        o.addProperty("createTime", g.createTime);
        o.addProperty("headUrl", g.headUrl);
        Account owner = byUid(g.ownerUid);
        if (owner != null) o.addProperty("masterId", owner.guid);
        o.addProperty("num", g.members.size());
        Member me = g.members.get(uid);
        o.addProperty("status", me != null ? "1" : "-1");
        if (me != null) {
            if (me.nickName != null) o.addProperty("nickName", me.nickName);
            o.addProperty("isRecMsg", me.isRecMsg);
            o.add("list", membersJson(g));
        }
        return o;
    }

    JsonArray membersJson(Group g) {
        JsonArray list = new JsonArray();
        for (String uid : g.members.keySet()) list.add(memberJson(g, uid));
        return list;
    }

    /** ListModel: one page of items. pageNo starts at 1. */
    static JsonObject page(List<? extends JsonElement> all, int pageNo, int pageSize) {
        if (pageNo < 1) pageNo = 1;
        if (pageSize < 1) pageSize = 20;
        int total = all.size();
        int totalPage = (total + pageSize - 1) / pageSize;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(total, pageNo * pageSize); i++) list.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("curPage", pageNo);
        o.addProperty("totalPage", totalPage);
        o.addProperty("total", total);
        return o;
    }

    /** A refusal with the message the app shows. */
    static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }
}
