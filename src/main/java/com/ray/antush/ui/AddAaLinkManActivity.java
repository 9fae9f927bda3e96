/*
 * Shows a found user's profile from intent extras and offers one action. A relateState of "1"
 * makes the button open ShareDialoguActivity with the number as targetId. Any other value,
 * including a missing extra, makes it send an add-friend request, whose answer arrives in
 * handler_addfriend. getIntentData must run before initeView, which reads the fields it fills.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;

public class AddAaLinkManActivity extends MyActivity implements View.OnClickListener {
	private String get_AnAnNumber, get_Name, get_HeadPath, relateState;
	private TextView fName, aaBumber_tv, state_tv;
	private Button addlinkman_Btn;
	private ImageView headPic_iv;
	/**
	 * True when the person is not yet a friend, so the button sends a request instead of opening
	 * the chat screen.
	 */
	private boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.fragment_addaalinkman);
		initTitle();
		getIntentData();
		initeView();
	}
    public  void initTitle() {
  		setTitleText("添加好友");
  		ImageView back=getLeftBtn();
  		back.setVisibility(View.VISIBLE);
  		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
  	}

	private void getIntentData() {
		get_HeadPath = getIntent().getStringExtra("headPath");
		get_Name = getIntent().getStringExtra("fName");
		get_AnAnNumber = getIntent().getStringExtra("ananNumber");
		relateState = getIntent().getStringExtra("relateState");
	}

	private void initeView() {
		headPic_iv = (ImageView) findViewById(R.id.aa_headpic);
		fName = (TextView) findViewById(R.id.aa_name);
		state_tv = (TextView) findViewById(R.id.state_tv);
		addlinkman_Btn = (Button) findViewById(R.id.addlinkman_Btn);
		aaBumber_tv = (TextView) findViewById(R.id.aanumber_tv);

		addlinkman_Btn.setOnClickListener(this);
		fName.setText(get_Name);
		aaBumber_tv.setText(get_AnAnNumber);
		if ("1".equals(relateState)) {
			state_tv.setText("已经是好友");
             flag=false;
             addlinkman_Btn.setText("密聊");
		} else {
			state_tv.setText("陌生人");
			flag=true;
			 addlinkman_Btn.setText("添加好友");
		}

		ImageUtils.handleHead(get_HeadPath, get_AnAnNumber, headPic_iv);
	}

	/**
	 * Receives the add-friend result on the thread that created it, the main thread here, so it
	 * can touch the views.
	 */
	private Handler handler_addfriend = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MsgVo vo = (MsgVo) msg.obj;
			switch (msg.what) {
			  case 101001:
				    // On 101001 the number is removed from the blacklist even when no MsgVo came
				    // back. The toast, the contact reload and closing the screen happen only with
				    // a non-null result.
				    if(!StringUtils.isBlank(get_AnAnNumber)){
						 removeBlacklist(get_AnAnNumber);
					 }
				    if(vo!=null){
				    	showToastHandler("添加成功",Toast.LENGTH_SHORT);
				    	loadLinkmanByService(1);
				    	finish();
				    }
					
				  break;
			case 101002:
				showToastHandler("添加失败", Toast.LENGTH_SHORT);
				break;
			
			}
		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.addlinkman_Btn:
			// A blank number stops here with a toast, so neither the request nor the chat screen
			// is reached.
			if (StringUtils.isBlank(get_AnAnNumber)) {
				showToast("没有安安号，不能添加", Toast.LENGTH_SHORT);
			}else {
				if(flag){
					RequestHandler.addFriendByAano(this,handler_addfriend, showProgressDialog(), MyLocalInfo.uid, get_AnAnNumber);  
				}else{
					Intent mIntent=new Intent(this,ShareDialoguActivity.class);
					mIntent.putExtra("targetId", get_AnAnNumber);
					startActivity(mIntent);
					
				}
			}
			break;

		}
	}
	
	
}
