/*
 * Keeps the upload settings for two Qiniu storage buckets and sends files to them. The nested enum
 * is process-wide mutable state: each constant holds a bucket's domain, upload token and expiry
 * time. `init` or `getInstance(Context)` builds the single manager. Its constructor reads the
 * cached config from preferences and applies it through `readTokens`, or fetches a fresh one from
 * the server. Each upload method passes bytes or a file path, with the token the enum holds at
 * that moment, to the SDK's `UploadManager`. `deletServiceImage` asks the server to remove a
 * stored image by its key.
 */
package com.ray.antush.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ray.antush.model.ListModel;
import com.ray.antush.model.QiniuToken;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.GsonUtil;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛上传管理类
 */
public class QiniuManager {

    /**
     * Set by `init` or the first `getInstance(Context)`; `getInstance()` returns null until one of
     * them has run.
     */
    private static QiniuManager instance;
    private Context context;
    private UploadManager mUploadManager;

    private QiniuManager() {
    }

    /**
     * Replaces any existing instance each time, so every call rebuilds the upload manager and
     * checks the config again.
     */
    public static void init(Context context) {
        instance = new QiniuManager(context);
    }

    private QiniuManager(Context context) {
        this.context = context;
        mUploadManager = new UploadManager();
        checkConfigValidate();
    }

    /**
     * The constants' fields are public and are overwritten by `readTokens`, so every upload reads
     * the latest values written by either the cache or the server.
     */
    public enum QiniuConfig {

        ANTUSH("antush", "http://cdn-one.example/", "", "0"),
        HEAD("head", "http://cdn-two.example/", "", "0");

        public String bucket;
        //空间对应的访问域名
        public String domain;
        //七牛上传token，用于上传文件
        public String token = "";
        /**
         * Server `systime` string that `readTokens` parses as epoch milliseconds and treats as the
         * token's expiry.
         */
        public String time = "0";


        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        QiniuConfig(String bucket, String domain, String token, String time) {
            this.bucket = bucket;
            this.token = token;
            this.domain = domain;
            this.time = time;
        }
    }

    public static synchronized QiniuManager getInstance(Context context) {
        if (instance == null) {
            instance = new QiniuManager(context);
        }
        return instance;
    }

    public static synchronized QiniuManager getInstance() {
        return instance;
    }

    /**
     * 上传图片(ats bucket空间)
     *
     * @param bytes             文件字节数
     * @param key               储存文件名
     * @param upCompletionHandl Callback
     */
    public void uploadAts(byte[] bytes, String key,
                          UpCompletionHandler upCompletionHandl) {
        // The token is read at call time. An upload made before an asynchronous `requestConfig`
        // answer arrives uses whatever the enum held before.
        upload(bytes, key, QiniuConfig.ANTUSH.token, upCompletionHandl);
    }

    /**
     * 上传图片(ats bucket空间)
     *
     * @param path              文件路径
     * @param key               储存文件名
     * @param upCompletionHandl Callback
     */
    public void uploadAts(String path, String key,
                          UpCompletionHandler upCompletionHandl) {
        upload(path, key, QiniuConfig.ANTUSH.token, upCompletionHandl);
    }

    /**
     * 上传头像图片
     *
     * @param bytes             文件字节数
     * @param key               储存文件名
     * @param upCompletionHandl Callback
     */
    public void uploadHead(byte[] bytes, String key,
                           UpCompletionHandler upCompletionHandl) {

        upload(bytes, key, QiniuConfig.HEAD.token, upCompletionHandl);
    }

    /**
     * 上传头像图片
     *
     * @param path              文件路径
     * @param key               储存文件名
     * @param upCompletionHandl Callback
     */
    public void uploadHead(String path, String key,
                           UpCompletionHandler upCompletionHandl) {

        upload(path, key, QiniuConfig.HEAD.token, upCompletionHandl);
    }

    /**
     * 七牛上传文件（byte[] 数据）
     *
     * @param bytes             文件字节数
     * @param key               储存文件名
     * @param token             七牛文件上传token
     * @param upCompletionHandl Callback
     */
    private void upload(byte[] bytes, String key, String token,
                        UpCompletionHandler upCompletionHandl) {
        mUploadManager.put(bytes, key, token, upCompletionHandl, null);
    }

    /**
     * 七牛上传文件（路径）
     *
     * @param path              文件路径
     * @param key               储存文件名
     * @param token             七牛文件上传token
     * @param upCompletionHandl Callback
     */
    private void upload(String path, String key, String token,
                        UpCompletionHandler upCompletionHandl) {
        mUploadManager.put(path, key, token, upCompletionHandl, null);
    }

    private void checkConfigValidate() {
        // The cache is the JSON list that `requestConfig` saved after a successful fetch.
        String config = PrefInfoUtil.getQiniuConfig(context);
        if (!StringUtils.isBlank(config)) {
            // The anonymous `TypeToken` subclass keeps the generic element type, so Gson builds
            // `QiniuToken` objects rather than maps.
            ArrayList<QiniuToken> list = (ArrayList<QiniuToken>) GsonUtil.toObject(config, new TypeToken<ArrayList<QiniuToken>>() {
            }.getType());
            readTokens(list, true);
        } else {
            requestConfig();
        }
    }

    /**
     * `isConfig` is true only for cached data, so only cached tokens are checked for expiry;
     * tokens fresh from the server are applied as they are.
     */
    private void readTokens(ArrayList<QiniuToken> list, boolean isConfig) {
        for (QiniuToken info : list) {
            if (isConfig) {
                long time = DigitUtil.parseToLong(info.systime, 0L);
                // 距 systime 不足一分钟或已超过时重新获取配置
                if (System.currentTimeMillis() - time > -60 * 1000) {
                    requestConfig();
                    break;
                }
            }
            // `name()` is the upper-case constant name, so a bucket of "antush" or "head" in any
            // case matches. Other bucket names are ignored.
            if (info.bucket.equalsIgnoreCase(QiniuConfig.ANTUSH.name())) {
                QiniuConfig.ANTUSH.domain = info.prefixUrl;
                QiniuConfig.ANTUSH.time = info.systime;
                QiniuConfig.ANTUSH.token = info.token;
            } else if (info.bucket.equalsIgnoreCase(QiniuConfig.HEAD.name())) {
                QiniuConfig.HEAD.domain = info.prefixUrl;
                QiniuConfig.HEAD.time = info.systime;
                QiniuConfig.HEAD.token = info.token;
            }
        }
    }

    /**
     * Asynchronous: returns at once, and the enum is updated later in `onSuccess`.
     */
    private void requestConfig() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", 7);
            object.put("uid", MyPubCache.getInstance().getUser().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = RequestHelper.getRequest(7, object);
        request.setCallback(new AtsJsonCallback<ListModel<QiniuToken>>() {
            @Override
            public void onSuccess(ListModel<QiniuToken> qiniuTokenListModel) {
                // A missing or rejected list leaves both the current enum values and the cached
                // config unchanged.
                if (qiniuTokenListModel == null || !StringUtils.isValidate(qiniuTokenListModel.getList())) {
                    return;
                }
                // Applies the tokens first, then caches the list so the next startup's
                // `checkConfigValidate` can use it without a request.
                readTokens(qiniuTokenListModel.getList(), false);
                String qiniuConfig = GsonUtil.toJson(qiniuTokenListModel.getList());
                PrefInfoUtil.saveQiniuConfig(context, qiniuConfig);
            }

            // A failure is ignored; the enum keeps its previous values, and no retry happens until
            // the next construction.
            @Override
            public void onFailure(AppException e) {
            }
        });
        RequestManager.getInstance().performRequest(request);
    }


    public void deletServiceImage(String url) {

        // The key is everything after the last '/': "img/x1.png" gives "x1.png". With no '/',
        // `lastIndexOf` gives −1, so the whole string is used.
        String key = url.substring(url.lastIndexOf("/") + 1);

        JSONObject object = new JSONObject();

        try {
            // Sends the user's guid here, while `requestConfig` sends `getUserId()`.
            object.put("uid", MyPubCache.getInstance().getUser().getGuid());
            object.put("key", key);
            object.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request type 40 with `type` 0; the result is only logged, and callers get no callback.
        Request request = RequestHelper.getRequest(40, object);
        request.setCallback(new AtsJsonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Trace.d("----删除成功---");
            }

            @Override
            public void onFailure(AppException e) {

                Trace.e("+++++++++++++++" + e.getMessage());
                Trace.d("----删除失败---");

            }
        });
        RequestManager.getInstance().performRequest(request);

    }

}
