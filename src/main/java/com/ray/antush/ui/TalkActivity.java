/*
 * Collects a complaint typed by the user and submits it with the stored user's id when the title
 * bar's right button is pressed. The request is given the handler and a progress dialog, and the
 * handler shows a toast and closes the screen on the success or failure code it receives.
 */
package com.ray.antush.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.R;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;

/**
 * 吐槽的界面
 */
public class TalkActivity extends MyGuardActivity {

	
	// 吐槽框内容
	private EditText talkEdit;
	private UserInfoDao userInfoDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_talk);
		inittitle();
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		talkEdit = (EditText) findViewById(R.id.activity_talk_edit);
		userInfoDao = UserInfoDao.getInstance(this);
	}

	/**
	 * 初始头部
	 */
	private void inittitle(){
		setTitleText("我要吐槽");
		getLeftBtn().setVisibility(View.VISIBLE);
		getRightBtn().setVisibility(View.VISIBLE);
		getRightBtn().setText("吐槽");
		getRightBtn().setTextColor(getResources().getColor(R.color.blue_color));
		getRightBtn().setTextSize(14);
		getRightBtn().setOnClickListener(this);
		getRightBtn().setBackgroundColor(getResources().getColor(R.color.bg_color));
		
		// A view keeps only one click listener, so this replaces the one set to the activity
		// above.
		getRightBtn().setOnClickListener(new MyOnClick());
	}
	
	private class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		    //获取吐槽框的吐槽内容
			String talk = talkEdit.getText().toString().trim();
			// Text that is empty after trimming sends nothing and shows no message.
			if(!talk.isEmpty()){
			    //吐槽内容不为空，则获取用户信息
				UserInfo info = userInfoDao.getUserInfo();
				//向服务器提交吐槽信息
				RequestHandler.feedback(TalkActivity.this, handler, showProgressDialog(), info.getuId(), talk);
			}
		}
		
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored and leaves the screen open.
			switch (msg.what) {
			//吐槽成功
			case 101001:
				showToastHandler("吐槽成功", Toast.LENGTH_SHORT);
				finish();
				break;
			
			case 101002:
				showToastHandler("网络故障，吐槽失败", Toast.LENGTH_SHORT);
				finish();
				break;
			}
		}
	};
}
