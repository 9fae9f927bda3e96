/*
 * Lets the user choose how share reminders alert them, with three check boxes that mirror one
 * stored integer code. getSP reads the code from MyLocalInfo and checks the boxes to match. Each
 * later change runs onCheckedChanged, which works out a new code from the boxes, stores it in the
 * static MyNotification.type and saves it through MyLocalInfo.
 */
package com.ray.antush.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.MyNotification;
import com.ray.antush.R;

public class ShareRemindActivity extends MyGuardActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * remind gates the other two: unchecking it clears shake and sound.
	 */
	private CheckBox remind,shake,sound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_share_remind);
		initTitle();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		remind = (CheckBox) findViewById(R.id.activity_share_remind);
		shake = (CheckBox) findViewById(R.id.activity_share_shake);
		sound = (CheckBox) findViewById(R.id.activity_share_sound);;
		remind.setOnCheckedChangeListener(this);
		shake.setOnCheckedChangeListener(this);
		sound.setOnCheckedChangeListener(this);
		
		// Listeners are attached before this call, so any box that getSP changes re-enters
		// onCheckedChanged and saves a code from the boxes' states at that moment.
		getSP();
	}
	/**获取当前的SP*/
	public void getSP(){
		// Read codes: 0 and 4 all on, 1 shake without sound, 2 sound without shake, 3 all off.
		int flag = MyLocalInfo.getNotification(this);
		if(flag == 0 || flag == 4){
			remind.setChecked(true);
			shake.setChecked(true);
			sound.setChecked(true);
		}else if(flag == 1){
			remind.setChecked(true);
			shake.setChecked(true);
			sound.setChecked(false);
		}else if(flag == 2){
			remind.setChecked(true);
			shake.setChecked(false);
			sound.setChecked(true);
		}if(flag==3){
			remind.setChecked(false);
			shake.setChecked(false);
			sound.setChecked(false);
		}
	}
	
	/**初始化标题栏*/
	public void initTitle(){
		setTitleText("分享提醒");
		getRightBtn().setVisibility(View.GONE);
		getLeftBtn().setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Runs for whichever box changed and rebuilds the whole code from all three states.
		if(!remind.isChecked()){//关闭提醒
			remind.setChecked(false);
			shake.setChecked(false);
			sound.setChecked(false);
			MyNotification.type = 3;
			MyLocalInfo.setNotification(this, MyNotification.type);
		}else{
			remind.setChecked(true);
			// Codes written here: both on 4, sound only 2, shake only 1, neither 3, and 0 is never
			// written. For example, sound checked and shake unchecked saves 2, which getSP later
			// shows as sound on and shake off.
			if(sound.isChecked() && shake.isChecked()){//开启提醒和声音、震动提醒
				sound.setChecked(true);
				shake.setChecked(true);
				MyNotification.type = 4;
				MyLocalInfo.setNotification(this, MyNotification.type);
			}else if(!sound.isChecked() && !shake.isChecked()){//只开启提醒
				sound.setChecked(false);
				shake.setChecked(false);
				MyNotification.type = 3;
				MyLocalInfo.setNotification(this, MyNotification.type);
			}else if(sound.isChecked() && !shake.isChecked()){//开启提醒和声音提醒
				sound.setChecked(true);
				shake.setChecked(false);
				MyNotification.type = 2;
				MyLocalInfo.setNotification(this, MyNotification.type);
			}else if(!sound.isChecked() && shake.isChecked()){//开启提醒和震动提醒
				sound.setChecked(false);
				shake.setChecked(true);
				MyNotification.type = 1;
				MyLocalInfo.setNotification(this, MyNotification.type);
			}
		}
		
	}

	
}
