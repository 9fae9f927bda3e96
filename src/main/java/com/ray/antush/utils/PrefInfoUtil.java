/*
 * Stores user and device settings as typed entries in the private SharedPreferences file
 * "ats_setting". Every named accessor goes through one of three overloaded getValue/setValue
 * pairs, for boolean, String and int values. The readers return the given default when the context
 * is null, when the key is empty, or when nothing has been saved; in the first two cases the
 * writers do nothing. Writes use commit, so the value is on disk before the call returns. Some
 * setters also send the new value to the server through RequestHelper.saveUserSet, so the local
 * and remote copies change in the same call.
 */
package com.ray.antush.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ray.antush.constants.Constants;

/**
 * SharedPreferences写法和读取方法
 */
public class PrefInfoUtil {

    public static int fetchReminderState(Context context) {
        // Returns 0 until setReminderState has stored a value.
        int value = getValue(context, "msg_reminder_value", 0);
        return value;
    }

    public static void setReminderState (Context context, int value) {
        setValue(context, "msg_reminder_value", value);
    }

    /**
     * 是否显示手势解锁轨迹
     * @param context
     * @return
     */
    public static boolean isShowGestureLockTrack(Context context) {
        // Defaults to true, so the track is shown until it is turned off.
        boolean value = getValue(context, "is_guesture_login", true);
        return value;
    }

    /**
     * 设置是否显示手势解锁轨迹
     * @param context
     */
    public static void showGestureLockTrack(Context context, boolean isShow) {
        setValue(context, "is_guesture_login", isShow);
    }

    /**
     * 保存七牛配置
     * @param context
     * @param urlHandler
     */
    public static void saveQiniuConfig(Context context, String urlHandler) {
        setValue(context, "key_pref_qiniu_config", urlHandler);
    }

    /**
     * 获取七牛配置
     * @param context
     * @return
     */
    public static String getQiniuConfig(Context context) {
        // Returns null, not "", when no configuration has been saved.
        String qiniu = getValue(context, "key_pref_qiniu_config", null);
        return qiniu;
    }

    public static int getCameraFace(Context context) {
        // Returns 0 when no camera face has been saved.
        int face = getValue(context, "camera_face", 0);
        return face;
    }

    public static void setCameraFace(Context context, int face) {
        setValue(context, "camera_face", face);
    }

    public static boolean getCameraSoundEnable(Context context) {
        boolean sound_enable = getValue(context, "camera_sound", false);
        return sound_enable;
    }

    public static void setCameraSoundEnable(Context context, boolean sound_enable) {
        setValue(context, "camera_sound", sound_enable);
    }

    // front/rear camera have different flash mode.
    public static String getCameraFlashMode(Context context, int camera_id) {
        // The key carries the camera id, so camera 0 and camera 1 read "camera_flash_mode0" and
        // "camera_flash_mode1" separately; a camera with no saved mode returns "off".
        String flash_mode = getValue(context, "camera_flash_mode" + camera_id, "off");
        return flash_mode;
    }

    public static void setCameraFlashMode(Context context, int camera_id, String flash_mode) {
        setValue(context, "camera_flash_mode" + camera_id, flash_mode);
    }
    
    public static String getUserInfo(Context context) {
    	// The stored text is DesEnc-encoded; an empty or missing entry comes back as "" without
    	// decoding.
    	String user = getValue(context, "user_info", "");
    	if (!TextUtils.isEmpty(user)) {
			user = DesEnc.decode(user);
		}
    	return user;
    }

    public static void setUserInfo(Context context, String user) {

		// Empty input skips encoding; passing null to putString removes the entry, so a later
		// getUserInfo returns "".
		if (!TextUtils.isEmpty(user)) {
			user = DesEnc.encode(user);
		}
    	setValue(context, "user_info", user);
	}


    /**
     * <p>Description:获取首次登陆后是否加载过通讯录信息</p>
     * @param context
     * @return
     */
    public static boolean getLoadFriendStatus(Context context) {
        boolean loadStatus = getValue(context, "load_friend", false);
        return loadStatus;
    }

    /**
     * <p>Description:设置是否首次登陆后加载过通讯录信息</p>
     * @param context
     * @param loginStatus
     */
    public static void setLoadFriendStatus(Context context, boolean loginStatus) {
        setValue(context, "load_friend", loginStatus);
    }



    /**
     * 是否显示隐藏图片菜单
     * @param context
     */
    public static boolean getHiddenPicStatus(Context context) {
        // When Constants.IS_HIDDEN_PIC is false, this returns false whatever setHiddenPicStatus
        // stored.
        if (Constants.IS_HIDDEN_PIC) {
            boolean loadStatus = getValue(context, "hidden_pic_status", false);
            return loadStatus;
        }
        return false;
    }



    /**
     * 设置是否显示隐藏图片菜单
     * @param context
     */
    public static void setHiddenPicStatus(Context context, boolean hiddenPicStatus) {
        setValue(context, "hidden_pic_status", hiddenPicStatus);
    }

    /**
     * 是否第一次显示at帮助tips
     * @param context
     * @param isFirst
     */
    public static void setShowAtsHelper(Context context, boolean isFirst) {
        setValue(context, "is_first_atshelper", isFirst);
        // The server receives the flag as "1" or "0"; the remote call comes after the local
        // commit, so a failed request still leaves the local value changed.
        RequestHelper.saveUserSet("is_first_atshelper", isFirst ? "1" : "0");
    }
    public static boolean getShowAtsHelper(Context context) {
        return getValue(context, "is_first_atshelper", true);
    }

    /**
     * 保存默认at多少条消息
     * @param context
     * @param msgCount
     */
    public static void setAtsDefaultMsgIndex(Context context, int msgCount) {
        setValue(context, "ats_msg_default", msgCount);
        // The count is sent as its decimal text, e.g. 5 becomes "5".
        RequestHelper.saveUserSet("ats_msg_default", msgCount + "");
    }
    public static int getAtsDefaultMsgIndex(Context context) {
        return getValue(context, "ats_msg_default", 0);
    }

    public static boolean getIsFirstAlbum(Context context) {
        // Defaults to true until setIsFirstAlbum stores a value; the contacts and chat flags below
        // follow the same pattern.
        return getValue(context, "is_first_album", true);
    }
    public static void setIsFirstAlbum(Context context, boolean isFirstAlbum) {
        setValue(context, "is_first_album", isFirstAlbum);
        RequestHelper.saveUserSet("is_first_album", isFirstAlbum ? "1" : "0");
    }

    public static boolean getIsFirstContacts(Context context) {
        return getValue(context, "is_first_contacts", true);
    }
    public static void setIsFirstContacts(Context context, boolean isFirstContacts) {
        setValue(context, "is_first_contacts", isFirstContacts);
        RequestHelper.saveUserSet("is_first_contacts", isFirstContacts ? "1" : "0");
    }


    public static boolean getIsFirstChat(Context context) {
        return getValue(context, "is_first_chat", true);
    }
    public static void setIsFirstChat(Context context, boolean isFirstChat) {
        setValue(context, "is_first_chat", isFirstChat);
        RequestHelper.saveUserSet("is_first_chat", isFirstChat ? "1" : "0");
    }

    /**
     * 获取内部版本号
     * @return
     */
    public static int getVersionsCode(Context context) {
        // Returns -1000 when no version code has been saved.
        int code = getValue(context, "versionsCode", -1000);
        return code;
    }
    /**
     * 保存内部版本号
     */
    public static void setVersionsCode(Context context, int code) {
        setValue(context, "versionsCode", code);
    }

    /**
     * 获取保存的boolean类型的值
     * @param ctx
     * @param keyValue 键值
     * @param defValue 默认值
     * @return
     */
    public static boolean getValue(Context ctx, String keyValue, boolean defValue) {
        // Keys are shared across types: if a key was stored as a String or int, reading it through
        // this boolean reader makes SharedPreferences throw ClassCastException.
        if (ctx != null && !TextUtils.isEmpty(keyValue)) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("ats_setting", 0);
            return sharedPreferences.getBoolean(keyValue, defValue);
        }
        return defValue;
    }

    /**
     * 设置布尔类型的值
     * @param ctx
     * @param key 键值
     * @param value 数据
     */
    public static void setValue(Context ctx, String key, boolean value) {
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = ctx.getSharedPreferences("ats_setting", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and returns whether it succeeded; that result is not
            // checked.
            editor.commit();
            // Reads the value back straight after the commit and logs it next to the requested
            // value, e.g. "true===true".
            boolean isAutoReceive = getValue(ctx, key, false);
            Trace.d(value + "===" + isAutoReceive);
        }
    }

    /**
     * 获取保存的字符串类型的值
     * @param ctx
     * @param key 键值
     * @param defValue 默认值
     * @return
     */
    public static String getValue(Context ctx, String key, String defValue) {
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("ats_setting", 0);
            return sharedPreferences.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * 设置字符串类型的值
     * @param ctx
     * @param key 键值
     * @param value 数据
     */
    public static void setValue(Context ctx, String key, String value) {
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = ctx.getSharedPreferences("ats_setting", 0);
            SharedPreferences.Editor editor = preferences.edit();
            // Writing null here deletes the key instead of storing a null string.
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 获取保存的int类型的值
     * @param ctx
     * @param keyValue
     * @return
     */

    public static int getValue(Context ctx, String keyValue, int value) {
        if (ctx != null && !TextUtils.isEmpty(keyValue)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("ats_setting", 0);
            // The same type rule applies: an entry saved with another type throws
            // ClassCastException instead of returning the default.
            return sharedPreferences.getInt(keyValue, value);
        }
        return value;
    }

    /**
     * 设置int类型的值
     * @param ctx
     * @param key 键值
     * @param value 数据
     */

    public static void setValue(Context ctx, String key, int value) {
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = ctx.getSharedPreferences("ats_setting", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

}
