/*
 * Keeps the signed-in user's session and settings: static fields hold the current user and login
 * state in memory, while paired get/set methods store preferences in several SharedPreferences
 * files and per-user flags in UserSetInfoDao. saveUserInfo fills uid, and every per-user flag
 * method reads uid afterwards, so those flags only land under the right user once saveUserInfo has
 * run. getGestureGuard and setGestureGuard share isLoginSuccess and backgroundTime to decide
 * whether gesture login is still valid. Each setter calls commit(), which writes to disk at once
 * and ignores the returned success value.
 */
package com.ray.antush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;

import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.UserSetInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.ui.RegistActivity;
import com.ray.antush.login.GuidActivity;
import com.ray.antush.ui.ShowEncryptImageActivity;
import com.ray.antush.ui.VerifyCodeActivity;
import com.ray.core.component.MyActivityManager;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class MyLocalInfo {
    /**
     * isLoginSuccess为全局共享变量时间记录方面的判断
     */
    public static boolean isLoginSuccess = false;

    /**
     * Key for every UserSetInfoDao read and write here; it stays empty until saveUserInfo copies
     * it from a UserInfo.
     */
    public static String uid = "";

    public static String guid = "";
    public static String aaNo = "";

    public static String kname = "";
    public static String uname = "";// userName

    public static String key = null;
    public static String keyPwd = "111111";

    public static String xg_token = " ";

    public static int screenWidth = 0;

    public static int mwidth = 0;

    public static String grpId = "";
    public static String rongyunToken = "";

    public static boolean isShareEncrypt = true;// 是否是分享加密图片


    /**
     * Returns -1000 when no version code has yet been stored in the "versions" file.
     */
    public static int getVersionsCode(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("versions",Context.MODE_PRIVATE);
        int versionsCode=sharedPreferences.getInt("versionsCode",-1000);
        return versionsCode;
    }

    public static void setVersionsCode(Context context,int versions){
        SharedPreferences sharedPreferences=context.getSharedPreferences("versions",Context.MODE_PRIVATE);
        Editor editor=sharedPreferences.edit();
        editor.putInt("versionsCode", versions);
        editor.commit();
    }

    public static void setEncryptFlag(Context context,boolean flag){
        SharedPreferences sharedPreferences=context.getSharedPreferences("encrypt_flag",Context.MODE_PRIVATE);
        Editor editor=sharedPreferences.edit();
        editor.putBoolean("encrypt_flag_code", flag);
        editor.commit();
    }

    public static boolean getEncryptFlag(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("encrypt_flag",Context.MODE_PRIVATE);
        boolean encryptFlag=sharedPreferences.getBoolean("encrypt_flag_code",false);
        return encryptFlag;
    }

    /**
     * Closes the guide, register, verify-code and login screens through MyActivityManager. A
     * gesture screen is closed only when it is not the calling activity, so the caller is left
     * open. Any exception is swallowed, so a failed close stops the remaining closes without
     * notice.
     */
    public static void finishLoginsAndRegistsActivity(Activity activity) {
        try {
            MyActivityManager.getAppManager().finishActivity(GuidActivity.class);
            MyActivityManager.getAppManager().finishActivity(RegistActivity.class);
            MyActivityManager.getAppManager().finishActivity(VerifyCodeActivity.class);
            MyActivityManager.getAppManager().finishActivity(LoginActivity.class);
            if (!activity.getClass().equals(GestureSetActivity.class)) {
                MyActivityManager.getAppManager().finishActivity(GestureSetActivity.class);
            }
            if (!activity.getClass().equals(GestureLoginActivity.class)) {
                MyActivityManager.getAppManager().finishActivity(GestureLoginActivity.class);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes both encryption screens; an exception from the first close skips the second and is
     * swallowed.
     */
    public static void finishGuardActivity() {
        try {
            MyActivityManager.getAppManager().finishActivity(EncryptActivity.class);
            MyActivityManager.getAppManager().finishActivity(ShowEncryptImageActivity.class);
        } catch (Exception e) {

        }
    }

    /**
     * A null userInfo does nothing. Otherwise the database row is written first, then the static
     * session fields are copied from it, and finally files are handed to the new uid through
     * FileInfoDAO.transferFile.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo, boolean isUpdateGesturePwd) {
        if (userInfo != null) {
            UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
            userInfoDao.insertOrUpdate(userInfo, isUpdateGesturePwd);

            MyLocalInfo.uid = userInfo.getuId();
            MyLocalInfo.uname = userInfo.getUserName();
            MyLocalInfo.aaNo = userInfo.getAaNo();
            MyLocalInfo.guid = userInfo.getGuid();
            MyLocalInfo.rongyunToken = userInfo.getToken();
            FileInfoDAO.getInstance(context).transferFile(userInfo.getuId());

        }
    }

    /**
     * Never returns null: when the database holds no user, an empty UserInfo is returned, so
     * callers must check its fields rather than the reference.
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
        UserInfo uInfo = userInfoDao.getUserInfo();
        if (uInfo == null) {
            uInfo = new UserInfo();
        }
        return uInfo;
    }

    public static void updatePassword(Context context, String uid, String password_en) {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
        userInfoDao.updatePwd(uid, password_en);
    }
    
    public static void updateToken(Context context, String uid, String token) {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
        userInfoDao.updateToken(uid, token);
    }

    public static void updateGesturePwd(Context context, String uid, String gesturePwd_en) {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
        userInfoDao.updateGesturePwd(uid, gesturePwd_en);
    }

    public static void updateMail(Context context, String uid, String mail, String wx, String qq, String tel) {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
        userInfoDao.updateEmail(uid, mail, wx, qq, tel);
    }


    public static boolean getImageShowAndHideState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        boolean state = sp.getBoolean("image_state", false);
        return state;
    }

    public static void setImageShowAndHideState(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("image_state", state);
        editor.commit();
    }


    public static long backgroundTime = 0L;
    public static int times = 0;

    /**
     * Stored in the "set" file under "gesture_login_time".
     */
    public static void setHomeDownTime(Context context, long currentTime) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong("gesture_login_time", currentTime);
        editor.commit();
    }

    /**
     * Long.MAX_VALUE is returned when no time has been stored.
     */
    public static long getHomeDownTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        return sp.getLong("gesture_login_time", Long.MAX_VALUE);
    }

    /**
     * Returns false whenever isLoginSuccess is false. Otherwise the login expires once more than
     * 600000 ms have passed since backgroundTime: with backgroundTime = t and now = t + 601000,
     * the difference 601000 exceeds the limit and false is returned.
     */
    public static boolean getGestureGuard(Context context) {
        boolean state = isLoginSuccess;
        if (MyLocalInfo.isLoginSuccess) {
            if ((System.currentTimeMillis() - backgroundTime) > 600000L) {// 10分钟之后都需要从新手势登录
                state = false;
            }
        }
        return state;
    }

    /**
     * Setting true puts backgroundTime at Long.MAX_VALUE, which makes the difference in
     * getGestureGuard negative, so the login does not expire until backgroundTime is given a real
     * timestamp. The state is also written to the "set" file under "is_track".
     */
    public static void setGestureGuard(Context context, boolean state) {
        isLoginSuccess = state;
        if (isLoginSuccess) {
            backgroundTime = Long.MAX_VALUE;
        }
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("is_track", state);
        editor.commit();
    }

    /**
     * Reads "is_guesture_login" from the "set" file, the key setTrack writes; defaults to true.
     */
    public static boolean getTrack(Context context) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        boolean state = sp.getBoolean("is_guesture_login", true);
        return state;
    }

    /**
     * Reads from the separate "notifite" file, so its "is_guesture_login" key never mixes with the
     * same-named boolean in "set". MyNotification maps the values 0 to 5 to sound, vibration and
     * light choices; missing means 0.
     */
    public static int getNotification(Context context) {
        SharedPreferences sp = context.getSharedPreferences("notifite", Context.MODE_PRIVATE);
        int notificate = sp.getInt("is_guesture_login", 0);
        return notificate;
    }

    public static void setNotification(Context context, int state) {
        SharedPreferences sp = context.getSharedPreferences("notifite", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("is_guesture_login", state);
        editor.commit();
    }


    public static void setTrack(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("is_guesture_login", state);
        editor.commit();
    }

    public static boolean getCameraSoundEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        boolean sound_enable = sp.getBoolean("camera_sound", false);
        return sound_enable;
    }

    public static void setCameraSoundEnable(Context context, boolean sound_enable) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("camera_sound", sound_enable);
        editor.commit();
    }

    /**
     * Each camera has its own key: cameraId 1 uses "camera_flash_mode1". When none is stored the
     * result is Camera.Parameters.FLASH_MODE_OFF.
     */
    public static String getCameraFlashMode(Context context, int cameraId) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        String flash_mode = sp.getString("camera_flash_mode" + cameraId, Camera.Parameters.FLASH_MODE_OFF);// AUTO,ON,OFF,TORCH
        return flash_mode;
    }

    public static void setCameraFlashMode(Context context, int cameraId, String flash_mode) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("camera_flash_mode" + cameraId, flash_mode);
        editor.commit();
    }

    public static int getCameraFace(Context context) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        int face = sp.getInt("camera_face", 0);
        return face;
    }

    public static void setCameraFace(Context context, int face) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("camera_face", face);
        editor.commit();
    }

    public static boolean getIsNewMsg(Context context) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        boolean isNewMsg = sp.getBoolean("is_new_msg", false);
        return isNewMsg;
    }

    public static void setIsNewMsg(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("is_new_msg", flag);
        editor.commit();
    }

    /**
     * Returns null for a blank bucket, and an empty set when nothing is stored for it. Entries
     * carry the prefixes "e_", "u_" and "t_" written by setQiniuToken, because a set has no order
     * and the prefix is the only way to tell them apart.
     */
    public static Set<String> getQiniuToken(Context context, String bucket) {
        Set<String> tokenSet = null;
        if (!StringUtils.isBlank(bucket)) {
            SharedPreferences sp = context.getSharedPreferences(bucket, Context.MODE_PRIVATE);
            tokenSet = sp.getStringSet(bucket, new HashSet<String>());
        }
        return tokenSet;
    }

    /**
     * Nothing happens for a blank bucket. The domain gets a trailing slash, so "cdn.example.com"
     * becomes "cdn.example.com/". The values go into the matching ConstantEnum.QiniuConfig
     * constant, if any, and are always persisted as a prefixed set in a file named after the
     * bucket.
     */
    public static void setQiniuToken(Context context, String bucket, String token, String efftime, String domain) {
        if (!StringUtils.isBlank(bucket)) {
            if ((domain != null) && (!domain.endsWith("/"))) {
                domain = domain.concat("/");
            }
            if (bucket.equals(ConstantEnum.QiniuConfig.ANTUSH.getBucket())) {
                ConstantEnum.QiniuConfig.ANTUSH.setToken(token);
                ConstantEnum.QiniuConfig.ANTUSH.setDomain(domain);
                ConstantEnum.QiniuConfig.ANTUSH.setTime(efftime);
            } else if (bucket.equals(ConstantEnum.QiniuConfig.HEAD.getBucket())) {
                ConstantEnum.QiniuConfig.HEAD.setToken(token);
                ConstantEnum.QiniuConfig.HEAD.setDomain(domain);
                ConstantEnum.QiniuConfig.HEAD.setTime(efftime);
            }

            SharedPreferences sp = context.getSharedPreferences(bucket, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            Set<String> tokenSet = new HashSet<String>();
            // String concatenation turns a null efftime, domain or token into "e_null", "u_null"
            // or "t_null".
            tokenSet.add("e_" + efftime);
            tokenSet.add("u_" + domain);
            tokenSet.add("t_" + token);
            editor.putStringSet(bucket, tokenSet);
            editor.commit();
        }
    }


    public static int getNewFriendNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("newgriend", Context.MODE_PRIVATE);
        int versionsCode = sharedPreferences.getInt("newgriend", 0);
        return versionsCode;
    }

    public static void setNewFriendNumber(Context context, int versions) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("newgriend", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("newgriend", versions);
        editor.commit();
    }

    public static int getNewAddFriendNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("newaddgriend", Context.MODE_PRIVATE);
        int versionsCode = sharedPreferences.getInt("newaddgriend", 0);
        return versionsCode;
    }

    public static void setNewAddFriendNumber(Context context, int versions) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("newaddgriend", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("newaddgriend", versions);
        editor.commit();
    }

    /**
     * Stored per uid as "1" for true and "0" for false; uid must already be set.
     */
    public static void setPicFirstReminderFlag(Context context, boolean flag) {
        String value = "0";
        if (flag) {
            value = "1";
        }
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        userSetInfoDao.insertOrUpdate(uid, "picfirst_flag", value);
    }

    /**
     * Any stored value other than "1", including none at all, gives false.
     */
    public static boolean getPicFirstReminderFlag(Context context) {
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        String valueStr = userSetInfoDao.getUserSetValueByKey(uid, "picfirst_flag");
        boolean result = false;
        if ("1".equals(valueStr)) {
            result = true;
        }
        return result;
    }

    public static void setDialogFirstReminderFlag(Context context, boolean flag) {
        String value = "0";
        if (flag) {
            value = "1";
        }
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        userSetInfoDao.insertOrUpdate(uid, "dialogfirst_flag", value);
    }

    public static boolean getDialogFirstReminderFlag(Context context) {
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        String valueStr = userSetInfoDao.getUserSetValueByKey(uid, "dialogfirst_flag");
        boolean result = false;
        if ("1".equals(valueStr)) {
            result = true;
        }
        return result;
    }


    public static void setContactPermissionsFlag(Context context, int flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("contactpermissions_flag", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("contactpermissions_flag", flag);
        editor.commit();
    }

    public static int getContactPermissionsFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("contactpermissions_flag", Context.MODE_PRIVATE);
        int result = sharedPreferences.getInt("contactpermissions_flag", 0);
        return result;
    }


    public static void setLinkmanFlag(Context context, int flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("linkman_flag", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("linkman_flag", flag);
        editor.commit();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type; that
     * case is caught, and 0 is returned.
     */
    public static int getLinkmanFlag(Context context) {
        int result = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences("linkman_flag", Context.MODE_PRIVATE);
        try {
            result = sharedPreferences.getInt("linkman_flag", 0);
        } catch (Exception e) {

        }

        return result;
    }
    /**
     * Stored per uid as "1" or "0", the same encoding the other per-user flags use.
     */
    public static void setAtsChatFlag(Context context , boolean flag){
        String value = "0";
        if (flag) {
            value = "1";
        }
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        userSetInfoDao.insertOrUpdate(uid, "ats_msg_flag", value);
    }


    public static boolean getAtsChatFlag(Context context){
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        String valueStr = userSetInfoDao.getUserSetValueByKey(uid, "ats_msg_flag");
        boolean result = false;
        if ("1".equals(valueStr)) {
            result = true;
        }
        return result;
    }

    /**
     * The int is saved as its decimal string, so 5 becomes "5".
     */
    public static void setSerialTimeFlag(Context context , int time){
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        userSetInfoDao.insertOrUpdate(uid, "ats_time_flag", time+"");
    }

    /**
     * The stored string is parsed with DigitUtil.parseToInt, with 1 passed as its second argument.
     */
    public static int getSerialTimeFlag(Context context){
        UserSetInfoDao userSetInfoDao = UserSetInfoDao.getInstance(context);
        String valueStr = userSetInfoDao.getUserSetValueByKey(uid, "ats_time_flag");
        return DigitUtil.parseToInt(valueStr,1);
    }

}
