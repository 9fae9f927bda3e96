/*
 * Process-wide holder for the signed-in user and related lookups. init replaces the single
 * instance with a new one for the given context, so getInstance returns null until init has run.
 * The instance keeps the current user, group notification modes and contact entries in memory. Its
 * contact, location and group calls go to the DAO classes. The static statusMap and a static byte
 * cache keyed by string live outside the instance and survive init.
 */
package com.ray.antush.core;

import android.content.Context;
import android.util.Base64;

import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.GroupInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.User;

import java.util.HashMap;
import java.util.Map;

public class MyPubCache {

    /** Version B: the state of each phone number on the server ("status", "name", "head"). */
    public static Map<String, Map<String, String>> statusMap = new HashMap<String, Map<String, String>>();

    /**
     * Static, so values put here outlast each init call.
     */
    private static Map<String, byte[]> cacheMap = new HashMap<String, byte[]>();

    private Context context;
    private User mCurUser;
    /**
     * Group ids that were never set fall back to mode 1 in canNotifyGroup.
     */
    private HashMap<String, Integer> mGroupMsgNotifyMaps;
    private HashMap<String, CtsInfo> mCachedCtsInfos;

    private static MyPubCache cache;

    private MyPubCache() {
    }

    public MyPubCache(Context context) {
        this.context = context;
        mGroupMsgNotifyMaps = new HashMap<>();
        mCachedCtsInfos = new HashMap<>();
    }

    public static void init(Context context) {
        if (cache != null) {
            cache = null;
        }

        cache = new MyPubCache(context);
    }

    public static MyPubCache getInstance() {
        return cache;
    }

    public void changeGroupNotifyMode(String groupId, int notifyMode) {
        mGroupMsgNotifyMaps.put(groupId, notifyMode);
    }

    public int canNotifyGroup(String groupId) {
        return mGroupMsgNotifyMaps.containsKey(groupId) ? mGroupMsgNotifyMaps.get(groupId) : 1;
    }

    public void setCurrentUser(User user) {
        this.mCurUser = user;
    }

    public User getUser() {
        // Never returns null: with no user set, each call returns a new empty User, while the id
        // and number getters below return an empty string instead.
        return mCurUser == null ? new User() : mCurUser;
    }

    public String getUserId() {
        return mCurUser != null ? mCurUser.getUserId() : "";
    }

    public String getAaNo() {
        return mCurUser != null ? mCurUser.getAaNo() : "";
    }

    public String getGuid() {
        return mCurUser != null ? mCurUser.getGuid() : "";
    }

    public String getTel() {
        return mCurUser != null ? mCurUser.getTel() : "";
    }

    public void cacheCtsInfo(String target, CtsInfo cts) {
        mCachedCtsInfos.put(target, cts);
    }

    public CtsInfo fetchCtsInfo(String target) {
        // Reads the DAO on every call, keyed by the current user's id and the target id.
        CtsInfo cts = CtsInfoDAO.getInstance().fetchInfoByTargetId(getInstance().getUser().getUserId(), target);
        return cts;
    }

    public void cacheLocation(String userId, String location) {
        CtsInfoDAO.getInstance().updateLocation(userId, location);
    }

    public GroupInfo fetchGroupCtsInfo(String targetid) {
        GroupInfo groupInfo = GroupInfoDAO.getInstance().fetchInfoByGroupId(targetid, false);
        return groupInfo;
    }

    public static void setBase64Value(String key, String base64) {
        // A null string is ignored; otherwise it is decoded with Base64.DEFAULT and stored through
        // setValue, which in turn ignores a null key.
        if (base64 != null) {
            byte[] value = Base64.decode(base64, Base64.DEFAULT);
            setValue(key, value);
        }
    }

    public static void setValue(String key, byte[] value) {
        if (key != null) {
            cacheMap.put(key, value);
        }
    }

    public static byte[] getValue(String key) {
        return cacheMap.get(key);
    }
}
