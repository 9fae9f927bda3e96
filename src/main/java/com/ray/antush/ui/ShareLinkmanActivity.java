/*
 * Contacts screen with back and add-contact buttons and a marker for new friend requests. onCreate
 * starts checkAddressByService. Any message reaching dataHandler sets the contact-permission flag
 * to 1 and loads local contacts through getContact.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;

public class ShareLinkmanActivity extends MyGuardActivity implements View.OnClickListener{

	private ImageView back,addlinkman;
	private ImageView notice;
	
	
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharelinkman);
		initView();
		//检查通讯录
		checkAddressByService();
	}
	
	
	/**初始化组件**/
	private void initView(){
		back=(ImageView)findViewById(R.id.back);
		addlinkman=(ImageView)findViewById(R.id.addlinkman);
		notice = (ImageView)findViewById(R.id.notice);
		// The marker shows only when Constant.IS_NEW_ADD_FRIEND is set and
		// MyActivity.addFriendNumber is not below the stored count. Example: 2 against a stored 3
		// hides it, 3 against 3 shows it.
		if(Constant.IS_NEW_ADD_FRIEND){
			if(MyActivity.addFriendNumber<MyLocalInfo.getNewAddFriendNumber(context)){
				notice.setVisibility(View.GONE);
			}else{
				notice.setVisibility(View.VISIBLE);
			}
		}else{
			notice.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		addlinkman.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		super.onClick(view);
		switch(view.getId()){
		case R.id.back:
			ShareLinkmanActivity.this.finish();
			break;
		case R.id.addlinkman:
			// Opening the add-contact screen hides the marker at once.
			notice.setVisibility(View.GONE);
			Intent addlinkmanIntent=new Intent(ShareLinkmanActivity.this,PhonelinkmanActicity.class); 
			startActivity(addlinkmanIntent);
			break;
		case R.id.newfrd:
			Intent intent = new Intent(ShareLinkmanActivity.this,NewfriendActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 加载完成后，调用较耗时间的方法，读去本地联系人
	 */
	private Handler dataHandler = new Handler(){
		// msg.what is not inspected, so every message triggers the permission flag and the contact
		// read.
		public void handleMessage(android.os.Message msg){
			//设置权限
			MyLocalInfo.setContactPermissionsFlag(context, 1);
			//处理请求通讯录事件
			getContact(ShareLinkmanActivity.this);
		}
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
}
