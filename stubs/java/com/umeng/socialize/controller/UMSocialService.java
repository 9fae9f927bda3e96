// Stand-in for the Umeng social SDK's sign-in service. No WeChat or QQ client exists here: it
// signs in one local test identity per platform (openid "wx-local-openid" / "qq-local-openid"),
// answering on the main looper the way the real service does after the client app returns.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    public static final String WX_OPENID = "wx-local-openid";
    public static final String QQ_OPENID = "qq-local-openid";

    /** The identity signed in per platform; a tester may pick another one (a new account). */
    public static String wxOpenid = WX_OPENID;
    public static String qqOpenid = QQ_OPENID;

    private final SocializeConfig config = new SocializeConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UMSocialService(String descriptor) {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** Authorises the local identity of the platform: onStart now, onComplete on the main looper. */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    listener.onError(new SocializeException("no platform"), null);
                    return;
                }
                Bundle value = new Bundle();
                value.putString("openid", openid(platform));
                listener.onComplete(value, platform);
            }
        });
    }

    /** The local identity's profile, in the field names and types each platform uses. */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    listener.onComplete(400, null);
                    return;
                }
                Map<String, Object> info = new HashMap<>();
                if (platform == SHARE_MEDIA.WEIXIN) {
                    info.put("openid", wxOpenid);
                    info.put("nickname", "WeChat tester");
                    info.put("headimgurl", "");
                    info.put("sex", Integer.valueOf(1));
                    info.put("province", "Local");
                    info.put("city", "Local");
                } else {
                    info.put("uid", qqOpenid);
                    info.put("screen_name", "QQ tester");
                    info.put("profile_image_url", "");
                    info.put("gender", "女");
                    info.put("province", "Local");
                    info.put("city", "Local");
                }
                listener.onComplete(200, info);
            }
        });
    }

    /** Hands the share to the platform's local client: onStart now, onComplete(200) on the main looper. */
    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 200, new SocializeEntity());
            }
        });
    }

    private static String openid(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN ? wxOpenid : qqOpenid;
    }
}
