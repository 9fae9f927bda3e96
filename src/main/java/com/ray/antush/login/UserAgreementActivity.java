/*
 * Shows the user agreement by loading agreement.html from the app's bundled assets into a WebView.
 */
package com.ray.antush.login;

import android.webkit.WebView;

import com.ray.antush.R;
import com.ray.antush.core.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_agrement, R.string.mAgreementTitle,
                1);

    }

    @Override
    protected void setUpView() {
        webView = (WebView) findViewById(R.id.mAgreementWebView);
    }

    @Override
    protected void setUpData() {
        webView.loadUrl("file:///android_asset/agreement.html");
    }

}
