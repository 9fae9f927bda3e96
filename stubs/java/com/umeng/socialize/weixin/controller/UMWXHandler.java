// Stand-in for the Umeng social SDK: the WeChat sign-in handler (request code 10086).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 10086;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
