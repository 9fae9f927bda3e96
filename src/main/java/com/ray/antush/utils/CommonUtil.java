package com.ray.antush.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import com.ray.antush.model.VersionModel;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base64 checks and the new-version check.
 */
public class CommonUtil {

    /**
     * Backend code of the version check: sends the installed version, answers a VersionModel.
     */
    public static final int CODE_CHECK_VERSION = 8;

    /**
     * The bytes decoded when content is Base64 text (how thumbnails are stored); null when it is
     * not (e.g. an encrypted file).
     */
    public static byte[] decodeByBase64(byte[] content) {
        if (content == null || content.length == 0) {
            return null;
        }
        try {
            byte[] decoded = Base64.decode(content, Base64.DEFAULT);
            return decoded.length == 0 ? null : decoded;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Asks the backend whether a newer version exists and, when one does, tells the user.
     * showLatest: also say so when this version is the newest (a check the user asked for).
     */
    public static void update(final Context context, final boolean showLatest) {
        if (context == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "android");
            json.put("verCode", Utils.getAppVersionCode(context));
            json.put("verName", Utils.getAppVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(CODE_CHECK_VERSION, json);
        request.setCallback(new AtsJsonCallback<VersionModel>() {
            @Override
            public void onSuccess(VersionModel result) {
                boolean newer = result != null && result.getIsNeedUpdate() == 1;
                if (newer) {
                    showUpdate(context, result);
                } else if (showLatest) {
                    Utils.toastShortMsg(context, "当前已是最新版本");
                }
            }

            @Override
            public void onFailure(AppException e) {
                Trace.e("CHECK_VERSION " + e.getMessage());
                if (showLatest) {
                    Utils.toastShortMsg(context, e.getMessage());
                }
            }
        });
        request.setTag("CHECK_VERSION");
        RequestManager.getInstance().performRequest(request);
    }

    private static void showUpdate(Context context, VersionModel model) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        String name = model.getVerName() != null ? model.getVerName() : model.getLastVer();
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本 " + name + " 已发布，请前往应用市场更新。")
                .setPositiveButton("知道了", null)
                .show();
    }
}
