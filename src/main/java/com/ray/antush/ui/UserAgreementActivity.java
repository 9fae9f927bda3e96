/*
 * Shows the user agreement screen. It inflates the base layout, sets the title bar with a back
 * button that finishes the activity, and then loads a bundled HTML page into the WebView.
 */
package com.ray.antush.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ray.antush.MyActivity;
import com.ray.antush.R;

/**
 * 用户协议
 * 
 */
public class UserAgreementActivity extends MyActivity {
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_agrement);
		webView = (WebView) findViewById(R.id.agreement_wv);

		initTitle();
		webView.loadUrl("file:///android_asset/agreement.html");
	}
	
	private void initTitle() {
		setTitleText("用户协议");
		
		ImageView back = getLeftBtn();
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAgreementActivity.this.finish();
			}
		});
	}
	
}
