/*
 * Shows the about screen: the app version after an Android label, a link that opens the user
 * agreement, and a menu item that opens a help chat. Views are looked up in setUpView and filled
 * in setUpData, so mVersionText must be bound before setUpData runs.
 */
package com.ray.antush.profile;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.im.AtsHelperChatActivity;
import com.ray.antush.login.UserAgreementActivity;
import com.ray.antush.utils.Utils;

public class AboutActivity extends BaseActivity {

	TextView mAgreement;
	TextView mVersionText = null;
	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_about, R.string.mAbout,R.menu.menu_feedback,1);
	}

	@Override
	protected void setUpView() {
		mVersionText = (TextView) findViewById(R.id.mVersionText);
		mAgreement = (TextView) findViewById(R.id.mAgreement);
		
		mAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this,UserAgreementActivity.class));
			}
		});
	}

	@Override
	protected void setUpData() {
		String version = Utils.getAppVersionName(this);
		// If the version name can't be read, the label keeps its layout text instead of showing
		// "Android null".
		if (null != version) {
			mVersionText.setText("Android " + version);
		}
	}


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int grpId = item.getItemId();
        if(grpId==R.id.action_feedback){
            Intent intent=new Intent(this, AtsHelperChatActivity.class);
            // The extra key and target id tell the chat screen which conversation to open.
            intent.putExtra("key_chat_target_id", Constants.TARGET_ID_ANTUSHENG);
            startActivity(intent);
        }
        // Every menu item is reported as handled, including ones that don't match the feedback id.
        return true;
    }
}
