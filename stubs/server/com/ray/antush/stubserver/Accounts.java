// Stands in for the app's backend (test-only): account codes (SMS, register, log in, profile, settings, uploads).
package com.ray.antush.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ray.antush.stubserver.Store.Account;
import com.ray.antush.stubserver.Store.Refusal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** Codes 1-4, 7, 9-11, 14-18, 20 and 40. Each returns the reply's data (null for none). */
final class Accounts {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    /** SMS code types the app sends with code 2/3. */
    static final int SMS_REGISTER = 1, SMS_FORGOT = 2, SMS_BIND = 3, SMS_CHANGE = 4;

    private Accounts() {
    }

    static final int LATEST_VERSION_CODE = 66;
    static final String LATEST_VERSION_NAME = "2.1.0";

    static Object handle(int code, StubServer.Call c) {
        Store s = c.store;
        switch (code) {
            case 1: { // account exists?
                String tel = c.str("name");
                if (s.byTel(tel) != null) throw new Refusal("该手机号已注册");
                return null;
            }
            case 2: return sendCode(c);
            case 3: { // check a code
                String tel = c.str("name");
                s.checkCode(tel, c.num("type", 0), c.str("valcode"));
                return null;
            }
            case 4: return register(c);
            case 7: return uploadTokens(c);
            case 8: { // version check: the newest release is the one this server knows
                JsonObject v = new JsonObject();
                v.addProperty("lastVer", LATEST_VERSION_NAME);
                v.addProperty("verName", LATEST_VERSION_NAME);
                v.addProperty("isNeedUpdate", c.num("verCode", 0) < LATEST_VERSION_CODE ? 1 : 0);
                return v;
            }
            case 9: { // gesture unlock on the device: record the login
                Account a = c.user("uid");
                a.lastLogin = System.currentTimeMillis();
                if (c.str("location") != null && !c.str("location").isEmpty()) a.location = c.str("location");
                return null;
            }
            case 10: return socialLogin(c);
            case 11: return login(c);
            case 14: { // change password
                Account a = c.user("uid");
                if (a.pwd == null || !a.pwd.equalsIgnoreCase(c.str("oldPwd"))) throw new Refusal("原密码错误");
                String pwd = c.str("newPwd");
                if (pwd == null || pwd.isEmpty()) throw new Refusal("新密码不能为空");
                a.pwd = pwd;
                return null;
            }
            case 15: { // bind or change phone with a code of type 3
                Account a = c.user("uid");
                String tel = c.str("tel");
                checkPhone(tel);
                Account other = s.byTel(tel);
                if (other != null && other != a) throw new Refusal("该手机号已被其他账号绑定");
                // moving to another phone needs the old phone checked first (type 4, code 3)
                boolean change = a.tel != null && !a.tel.isEmpty() && !a.tel.equals(tel);
                // version B's screens check the old phone with a type-1 code (its code 3 on /api)
                int oldType = change && !s.codeVerified(a.tel, SMS_CHANGE) ? SMS_REGISTER : SMS_CHANGE;
                if (change && !s.codeVerified(a.tel, oldType)) throw new Refusal("请先验证原手机号");
                s.checkCode(tel, SMS_BIND, c.str("valcode"));
                s.takeVerified(tel, SMS_BIND);
                if (change) s.takeVerified(a.tel, oldType);
                a.tel = tel;
                return null;
            }
            case 16: { // profile
                Account a = c.user("uid");
                String name = c.str("name");
                if (name != null && !name.trim().isEmpty()) a.userName = name.trim();
                String sex = c.str("sex");
                if (sex != null && !sex.isEmpty()) a.sex = sex;
                String head = c.str("headUrl");
                if (head != null && !head.isEmpty()) a.headUrl = head;
                return null;
            }
            case 17: // forgot password: reset after a checked type-2 code
                resetPwd(c, SMS_FORGOT);
                return null;
            case 18: { // one user setting
                Account a = c.user("uid");
                String key = c.str("key");
                if (key == null || key.isEmpty()) throw new Refusal("参数错误");
                a.settings.put(key, c.str("value") == null ? "" : c.str("value"));
                return null;
            }
            case 20: { // all user settings
                Account a = c.user("uid");
                List<JsonElement> list = new ArrayList<>();
                for (Map.Entry<String, String> e : a.settings.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", a.userId);
                    // type 0: a "1"/"0" switch; 1: a plain value
                    o.addProperty("setupType", e.getKey().startsWith("is_") ? 0 : 1);
                    o.addProperty("setupName", e.getKey());
                    o.addProperty("setupValue", e.getValue());
                    list.add(o);
                }
                return Store.page(list, 1, Math.max(1, list.size()));
            }
            case 40: { // delete an uploaded file
                String key = c.str("key");
                if (key == null || s.files.remove(key) == null) throw new Refusal("文件不存在");
                return null;
            }
            default:
                return null;
        }
    }

    static void checkPhone(String tel) {
        if (tel == null || !PHONE.matcher(tel).matches()) throw new Refusal("请输入正确的手机号码");
    }

    private static Object sendCode(StubServer.Call c) {
        Store s = c.store;
        String tel = c.str("name");
        int type = c.num("type", 0);
        checkPhone(tel);
        Account owner = s.byTel(tel);
        switch (type) {
            case SMS_REGISTER:
                if (owner != null) throw new Refusal("该手机号已注册");
                break;
            case SMS_FORGOT:
            case SMS_CHANGE:
                if (owner == null) throw new Refusal("该手机号未注册");
                break;
            case SMS_BIND: // may be the caller's own phone again (social sign-in); code 15 checks the owner
                break;
            default:
                throw new Refusal("验证码类型错误");
        }
        sms(c, tel, type);
        return null;
    }

    /** "Sends" a new code of the type: it goes to the log and to /sms. */
    static void sms(StubServer.Call c, String tel, int type) {
        String code = c.store.sendCode(tel, type);
        c.server.log("SMS to " + tel + " (type " + type + "): " + code);
    }

    /** Code 17 of both versions: a new password for the phone in "name" once a code of the type was checked. */
    static void resetPwd(StubServer.Call c, int type) {
        Store s = c.store;
        String tel = c.str("name");
        Account a = s.byTel(tel);
        if (a == null) throw new Refusal("该手机号未注册");
        if (!s.takeVerified(tel, type)) throw new Refusal("请先验证手机号");
        String pwd = c.str("pwd");
        if (pwd == null || pwd.isEmpty()) throw new Refusal("密码不能为空");
        a.pwd = pwd;
    }

    private static Object register(StubServer.Call c) {
        return c.store.userJson(register(c, false));
    }

    /**
     * A new account for the phone in "name" with the md5 password in "pwd". Version A sends the SMS
     * code with it ("valcode"); version B has checked it before, through its code 3.
     */
    static Account register(StubServer.Call c, boolean codeChecked) {
        Store s = c.store;
        String tel = c.str("name");
        checkPhone(tel);
        if (s.byTel(tel) != null) throw new Refusal("该手机号已注册");
        String pwd = c.str("pwd");
        if (pwd == null || pwd.isEmpty()) throw new Refusal("密码不能为空");
        if (codeChecked) {
            if (!s.takeVerified(tel, SMS_REGISTER)) throw new Refusal("请先验证手机号");
        } else {
            s.checkCode(tel, SMS_REGISTER, c.str("valcode"));
            s.takeVerified(tel, SMS_REGISTER);
        }
        Account a = s.newAccount(null);
        a.tel = tel;
        a.pwd = pwd;
        a.userName = "用户" + tel.substring(tel.length() - 4);
        a.lastLogin = System.currentTimeMillis();
        c.server.log("registered " + tel + " uid=" + a.userId + " guid=" + a.guid + " aaNo=" + a.aaNo);
        return a;
    }

    private static Object login(StubServer.Call c) {
        Store s = c.store;
        String name = c.str("name");
        Account a = s.byTel(name);
        if (a == null) a = s.byAaNo(name);
        if (a == null) throw new Refusal("用户不存在");
        if (a.pwd == null || !a.pwd.equalsIgnoreCase(c.str("pwd"))) throw new Refusal("密码错误");
        a.lastLogin = System.currentTimeMillis();
        return s.userJson(a);
    }

    private static Object socialLogin(StubServer.Call c) {
        Store s = c.store;
        String openid = c.str("openid");
        if (openid == null || openid.isEmpty()) throw new Refusal("授权失败");
        String way = c.str("way");
        Account a = s.bySocial(way, openid);
        if (a == null) {
            a = s.newAccount(null);
            a.way = way;
            a.openid = openid;
            String name = c.str("name");
            a.userName = name == null || name.isEmpty() ? "用户" + a.aaNo.substring(4) : name;
            String sex = c.str("sex");
            if (sex != null && !sex.isEmpty()) a.sex = sex;
            a.headUrl = c.str("head");
            c.server.log("social sign-in created uid=" + a.userId + " way=" + way);
        }
        a.lastLogin = System.currentTimeMillis();
        return s.userJson(a);
    }

    /** Upload tokens of the two buckets; systime is the expiry (ms), prefixUrl the file address. */
    private static Object uploadTokens(StubServer.Call c) {
        Store s = c.store;
        long expires = System.currentTimeMillis() + Store.TOKEN_TTL;
        JsonArray list = new JsonArray();
        for (String bucket : new String[]{"antush", "head"}) {
            String token = uploadToken(s, bucket, expires);
            JsonObject o = new JsonObject();
            o.addProperty("bucket", bucket);
            o.addProperty("token", token);
            o.addProperty("systime", String.valueOf(expires));
            o.addProperty("prefixUrl", c.baseUrl + "files/");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("curPage", 1);
        o.addProperty("totalPage", 1);
        return o;
    }

    /** A new upload token of the bucket, good for /qiniu/upload until expires (ms). */
    static String uploadToken(Store s, String bucket, long expires) {
        String token = s.randomHex(10) + ":" + s.randomHex(10) + ":"
                + java.util.Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"" + bucket + "\",\"deadline\":" + expires / 1000 + "}").getBytes(
                        java.nio.charset.StandardCharsets.UTF_8));
        s.uploadTokens.put(token, expires);
        return token;
    }
}
