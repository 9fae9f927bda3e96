/*
 * Shows a helper message's web page in a WebView. The url and title come from the intent extras
 * atsMsgPath and atsMsgTitle. The page loads only when both are present, otherwise a toast reports
 * the failure, and the title is used only in that check.
 */
package com.ray.antush.im;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ray.antush.R;
import com.ray.antush.core.BaseActivity;

/**
 * Shows the web page of a helper message.
 */
public class AtsMsgAcitivy extends BaseActivity {

    private String mAtsMsgPath;
    private WebView mAtsMsgWebView;
    private String mAtsMsgTitle;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_atshelper, R.string.mWebMsgTitle, 1);
    }

    @Override
    protected void setUpView() {
        mAtsMsgWebView = (WebView) findViewById(R.id.mAtsMsgWebView);
        mAtsMsgPath = getIntent().getStringExtra("atsMsgPath");
        mAtsMsgTitle = getIntent().getStringExtra("atsMsgTitle");
    }

    @Override
    protected void setUpData() {
        if (mAtsMsgPath != null && mAtsMsgTitle != null) {
            WebSettings webSettings = mAtsMsgWebView.getSettings();
            // JavaScript and file access are enabled, while pages loaded from files may not read
            // other files or other origins.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setBuiltInZoomControls(true);
            mAtsMsgWebView.loadUrl(mAtsMsgPath);
            mAtsMsgWebView.setWebViewClient(new webViewClient());
        } else {
            showToast("查看失败，请稍后再试!");
        }

    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
