// Stand-in for the Umeng social SDK: the QQ sign-in handler (request code 5658).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    public static final int REQUEST_CODE = 5658;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(appId, appKey);
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
