/*
 * Shows the About screen. onCreate sets the layout through the base class, then initTitle sets the
 * title, a right-hand button that opens TalkActivity, the back button and the version label.
 * onResume and onPause forward to MobclickAgent so analytics sessions follow the screen's
 * visibility.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.R;
import com.ray.antush.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends MyGuardActivity {

	TextView versionText=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitle must run after setBaseContentView, because findViewById can only find the
		// version label once the layout is set.
		setBaseContentView(R.layout.activity_about);
		 initTitle();
	}
	public void initTitle() {
        setTitleText("关于");
        Button talkBtn=getRightBtn();
        talkBtn.setVisibility(View.VISIBLE);
        talkBtn.setText("我要吐槽");
        talkBtn.setTextSize(15);
        talkBtn.setTextColor(0xff6f25ca);
        talkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, TalkActivity.class));
			}
		});
        getLeftBtn().setVisibility(View.VISIBLE);
        versionText=(TextView) findViewById(R.id.textView2);
        String version=Utils.getAppVersionName(this);
        // When no version name is available, the label keeps whatever text the layout gives it.
        if(version!=null){
        	versionText.setText("Android "+version);
        }
    }
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
