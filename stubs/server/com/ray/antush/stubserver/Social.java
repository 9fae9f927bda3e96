// Stands in for the app's backend (test-only): friends, contacts, user search, groups and the helper account.
package com.ray.antush.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ray.antush.stubserver.Store.Account;
import com.ray.antush.stubserver.Store.Friend;
import com.ray.antush.stubserver.Store.FriendRequest;
import com.ray.antush.stubserver.Store.Group;
import com.ray.antush.stubserver.Store.Member;
import com.ray.antush.stubserver.Store.Refusal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Codes 21-25, 27-33, 35 and 50-56, 59, 60. Each returns the reply's data (null for none). */
final class Social {

    static final int GROUP_MAX = 10;

    private Social() {
    }

    static Object handle(int code, StubServer.Call c) {
        Store s = c.store;
        switch (code) {
            case 21: return addFriend(c);
            case 22: { // accept a request from friendId
                Account me = c.user("uid");
                Account other = c.userRef("friendId");
                if (s.areFriends(me.userId, other.userId)) return null;
                if (!s.requestsTo(me.userId).containsKey(other.userId)) throw new Refusal("好友请求不存在");
                s.makeFriends(me, other);
                return null;
            }
            case 23: { // remark of a friend
                Account me = c.user("uid");
                Account other = c.userRef("friendId");
                Friend f = s.friendsOf(me.userId).get(other.userId);
                if (f == null) throw new Refusal("对方不是你的好友");
                String nick = c.str("nickname");
                f.remark = nick == null || nick.trim().isEmpty() ? null : nick.trim();
                f.delivered = false;
                return null;
            }
            case 24: { // delete a friend (both sides)
                Account me = c.user("uid");
                Account other = c.userRef("friendId");
                if (Store.HELPER_ID.equals(other.userId)) throw new Refusal("不能删除小助手");
                if (!s.areFriends(me.userId, other.userId)) throw new Refusal("对方不是你的好友");
                s.friendsOf(me.userId).remove(other.userId);
                s.friendsOf(other.userId).remove(me.userId);
                return null;
            }
            case 25: { // contacts, paged; isNew 1 = only those not handed out yet
                Account me = c.user("uid");
                boolean onlyNew = c.num("isNew", 0) == 1;
                List<JsonElement> list = new ArrayList<>();
                List<Friend> shown = new ArrayList<>();
                for (Map.Entry<String, Friend> e : s.friendsOf(me.userId).entrySet()) {
                    if (onlyNew && e.getValue().delivered) continue;
                    Account other = s.byUid(e.getKey());
                    if (other == null) continue;
                    list.add(s.ctsJson(me, other));
                    shown.add(e.getValue());
                }
                int pageNo = c.num("pageno", 1), size = c.num("pagesize", 100);
                JsonObject page = Store.page(list, pageNo, size);
                int from = Math.max(0, (Math.max(pageNo, 1) - 1) * Math.max(size, 1));
                for (int i = from; i < Math.min(shown.size(), from + Math.max(size, 1)); i++) shown.get(i).delivered = true;
                return page;
            }
            case 27: { // friend requests waiting for me
                Account me = c.user("uid");
                List<JsonElement> list = new ArrayList<>();
                List<String> from = new ArrayList<>(s.requestsTo(me.userId).keySet());
                java.util.Collections.reverse(from); // newest first
                for (String uid : from) {
                    Account other = s.byUid(uid);
                    if (other == null) continue;
                    s.requestsTo(me.userId).get(uid).seen = true;
                    list.add(s.ctsJson(me, other)); // status "-1": asked me
                }
                return Store.page(list, c.num("pageno", 1), c.num("pagesize", 100));
            }
            case 28: { // count of unseen friend requests
                Account me = c.user("uid");
                int n = 0;
                for (FriendRequest r : s.requestsTo(me.userId).values()) if (!r.seen) n++;
                JsonObject o = new JsonObject();
                o.addProperty("count", String.valueOf(n));
                return o;
            }
            case 29: return phoneStatus(c);
            case 30: { // user by guid (or uid)
                Account me = c.user("uid");
                String target = c.str("targetId");
                Account other = s.byGuid(target);
                if (other == null) other = s.byUid(target);
                if (other == null) throw new Refusal("用户不存在");
                return s.ctsJson(me, other);
            }
            case 31: { // user by aaNo
                Account me = c.user("uid");
                Account other = s.byAaNo(c.str("aaNo"));
                if (other == null) throw new Refusal("用户不存在");
                return s.ctsJson(me, other);
            }
            case 32: // report of a message to / from the helper (read time, sent text)
                c.user("uid");
                return null;
            case 33: return helperReply(c);
            case 35: return findUsers(c);
            case 50: return createGroup(c);
            case 51: { // rename / new avatar, owner only
                Account me = c.user("uid");
                Group g = c.group();
                if (!me.userId.equals(g.ownerUid)) throw new Refusal("只有群主可以修改群资料");
                String name = c.str("groupName");
                String head = c.str("headUrl");
                if ((name == null || name.trim().isEmpty()) && (head == null || head.isEmpty())) {
                    throw new Refusal("参数错误");
                }
                if (name != null && !name.trim().isEmpty()) g.groupName = name.trim();
                if (head != null && !head.isEmpty()) g.headUrl = head;
                return null;
            }
            case 52: { // add members (any member may invite)
                Account me = c.user("uid");
                Group g = c.group();
                if (!g.members.containsKey(me.userId)) throw new Refusal("你不在该群中");
                Set<String> add = new LinkedHashSet<>();
                for (String guid : c.strList("memberIds")) {
                    Account a = s.byGuid(guid);
                    if (a == null) throw new Refusal("用户不存在");
                    if (!g.members.containsKey(a.userId)) add.add(a.userId);
                }
                if (add.isEmpty()) throw new Refusal("请选择群成员");
                if (g.members.size() + add.size() > GROUP_MAX) throw new Refusal("群人数已达到上限");
                for (String uid : add) g.members.put(uid, new Member());
                return null;
            }
            case 53: { // remove a member, owner only
                Account me = c.user("uid");
                Group g = c.group();
                if (!me.userId.equals(g.ownerUid)) throw new Refusal("只有群主可以移除成员");
                Account m = s.byGuid(c.str("memberId"));
                if (m == null || !g.members.containsKey(m.userId)) throw new Refusal("该成员不在群中");
                if (m.userId.equals(g.ownerUid)) throw new Refusal("不能移除群主");
                g.members.remove(m.userId);
                return null;
            }
            case 54: { // my nickname in the group and the receive switch
                Account me = c.user("uid");
                Group g = c.group();
                Member m = g.members.get(me.userId);
                if (m == null) throw new Refusal("你不在该群中");
                String nick = c.str("nickName");
                if (nick != null) m.nickName = nick.trim().isEmpty() ? null : nick.trim();
                m.isRecMsg = c.num("isRecMsg", m.isRecMsg) == 0 ? 0 : 1;
                return null;
            }
            case 55: { // quit; the next member becomes owner, the last one out removes the group
                Account me = c.user("uid");
                Group g = c.group();
                if (g.members.remove(me.userId) == null) throw new Refusal("你不在该群中");
                if (g.members.isEmpty()) {
                    s.groups.remove(g.groupId);
                } else if (me.userId.equals(g.ownerUid)) {
                    g.ownerUid = g.members.keySet().iterator().next();
                }
                return null;
            }
            case 56: { // my groups
                Account me = c.user("uid");
                List<JsonElement> list = new ArrayList<>();
                for (Group g : s.groups.values()) {
                    if (g.members.containsKey(me.userId)) list.add(s.groupJson(g, me.userId));
                }
                return Store.page(list, c.num("pageno", 1), c.num("pagesize", 200));
            }
            case 59: { // a group with its members (status -1 when I am not in it)
                Account me = c.user("uid");
                return s.groupJson(c.group(), me.userId);
            }
            case 60: { // members of a group (their public keys)
                Account me = c.user("uid");
                Group g = c.group();
                if (!g.members.containsKey(me.userId)) throw new Refusal("你不在该群中");
                JsonArray list = s.membersJson(g);
                JsonObject o = new JsonObject();
                o.add("list", list);
                o.addProperty("curPage", 1);
                o.addProperty("totalPage", 1);
                return o;
            }
            default:
                return null;
        }
    }

    /** Code 21: request by phone (type 0) or aaNo (type 1), both sent in "tel". */
    private static Object addFriend(StubServer.Call c) {
        Store s = c.store;
        Account me = c.user("uid");
        String tel = c.str("tel");
        Account other = c.num("type", 0) == 1 ? s.byAaNo(tel) : s.byTel(tel);
        if (other == null) throw new Refusal("该用户不存在");
        if (other == me) throw new Refusal("不能添加自己为好友");
        if (s.areFriends(me.userId, other.userId)) throw new Refusal("对方已经是你的好友");
        if (s.requestsTo(me.userId).containsKey(other.userId)) {
            // they asked first: this is an accept
            s.makeFriends(me, other);
            return null;
        }
        FriendRequest r = new FriendRequest();
        r.time = System.currentTimeMillis();
        s.requestsTo(other.userId).remove(me.userId);
        s.requestsTo(other.userId).put(me.userId, r);
        return null;
    }

    /** Code 29: {"list":[PhoneContact]} for the phone numbers sent in "tels". */
    private static Object phoneStatus(StubServer.Call c) {
        Store s = c.store;
        Account me = c.user("uid");
        JsonArray list = new JsonArray();
        JsonElement tels = c.data.get("tels");
        if (tels != null && tels.isJsonArray()) {
            for (JsonElement e : tels.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject m = e.getAsJsonObject();
                String tel = StubServer.str(m, "tel");
                String name = StubServer.str(m, "contactName");
                if (tel == null || tel.isEmpty()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("uid", me.userId);
                o.addProperty("tel", tel);
                if (name != null) o.addProperty("contactName", name);
                Account other = s.byTel(tel);
                if (other == null || other == me) {
                    o.addProperty("status", -9);
                } else {
                    o.addProperty("status", s.relation(me, other));
                    o.addProperty("guid", other.guid);
                    o.addProperty("nickName", other.userName);
                    o.addProperty("userName", other.userName);
                    o.addProperty("headUrl", other.headUrl);
                    o.addProperty("aaNo", other.aaNo);
                }
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** Code 35: type -1 lists people to meet; otherwise key matches name, aaNo or phone. */
    private static Object findUsers(StubServer.Call c) {
        Store s = c.store;
        Account me = c.user("uid");
        String key = c.str("key") == null ? "" : c.str("key").trim();
        boolean browse = c.num("type", 0) == -1 || key.isEmpty();
        List<JsonElement> list = new ArrayList<>();
        for (Account a : s.accounts.values()) {
            if (a == me || Store.HELPER_ID.equals(a.userId) || s.areFriends(me.userId, a.userId)) continue;
            boolean match = browse
                    || (a.userName != null && a.userName.contains(key))
                    || key.equals(a.aaNo) || key.equals(a.tel);
            if (match) list.add(s.ctsJson(me, a));
        }
        return Store.page(list, c.num("pageno", 1), c.num("pagesize", 50));
    }

    private static Object createGroup(StubServer.Call c) {
        Store s = c.store;
        Account me = c.user("uid");
        String name = c.str("groupName");
        if (name == null || name.trim().isEmpty()) throw new Refusal("请输入群名称");
        Set<String> uids = new LinkedHashSet<>();
        uids.add(me.userId);
        for (String guid : c.strList("memberIds")) {
            Account a = s.byGuid(guid);
            if (a == null) throw new Refusal("用户不存在");
            uids.add(a.userId);
        }
        if (uids.size() < 2) throw new Refusal("请选择群成员");
        if (uids.size() > GROUP_MAX) throw new Refusal("群人数已达到上限");
        Group g = s.newGroup();
        g.groupName = name.trim();
        g.headUrl = c.str("headUrl");
        g.ownerUid = me.userId;
        for (String uid : uids) g.members.put(uid, new Member());
        return s.groupJson(g, me.userId);
    }

    /** Code 33: the helper answers a menu digit with a private message over the IM relay. */
    private static Object helperReply(StubServer.Call c) {
        Account me = c.user("uid");
        String digit = c.str("msgInfo") == null ? "" : c.str("msgInfo").trim();
        String text;
        switch (digit) {
            case "1": text = "密聊体验小游戏：给好友发一条密聊，对方阅读后消息会在倒计时结束时自动销毁。"; break;
            case "2": text = "密相册：在相册页点击加号，选择手机里的照片加密保存，原图会从手机相册中删除。"; break;
            case "3": text = "密聊：在好友详情页点击发消息，文字和图片都会加密传送，阅读后自动销毁。"; break;
            case "4": text = "常见问题：忘记手势密码时可用登录密码重新登录，再设置新的手势密码。"; break;
            case "5": text = "人工服务：您的留言已收到，客服会尽快回复您。"; break;
            default: throw new Refusal("请回复数字1-5");
        }
        c.server.im.sendFromHelper(me, text);
        return null;
    }
}
