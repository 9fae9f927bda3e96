/*
 * Entry screen that picks a destination and goes there after a one-second delay. When the
 * installed version code is higher than the saved one, it saves the new code and routes to the
 * guide screen. Otherwise gotoMain checks the locally stored user and opens EncryptActivity when a
 * phone number and gesture password are saved, and LoginActivity when they are not. Each goto
 * method stores its delayed Runnable in route so that onRestart can repost it and onDestroy can
 * cancel it.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.utils.Utils;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.login.GuidActivity;
import com.ray.core.util.StringUtils;

/**
 *应用入口界面
 * 
 */
public class WelActivity extends MyActivity {
	/**
	 * Last navigation task posted. It is null until a goto method runs.
	 */
	private Runnable route;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wel);
		initXg();
		int oldCode = MyLocalInfo.getVersionsCode(this);
		int newCode = Utils.getAppVersionCode(this);
		// An upgrade, for example saved 55 and installed 56, shows the guide. Equal codes go
		// straight to gotoMain.
		if (newCode > oldCode) {
			if (newCode == 56) {
				Constant.IS_NEW_MSG = true;
			}
			Constant.isRunWelcome = 0;
			MyLocalInfo.setVersionsCode(this, newCode);
			gotoWelcome();
		} else {
			gotoMain();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the user left during the delay, the pending task is removed and posted again.
		// Navigation then restarts its one-second wait and does not run twice.
		if (route != null) {
			handler.removeCallbacks(route);
			handler.postDelayed(route, 1000);
		} else {
			gotoMain();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(route);
		super.onDestroy();
	}

	public void gotoMain() {
		UserInfo userInfo = UserInfoDao.getInstance(this).getUserInfo();
		// Both the phone number and the gesture password must be non-blank. The user's ids and
		// token are then loaded into MyLocalInfo's static fields before the delayed jump.
		if (userInfo != null && !StringUtils.isBlank(userInfo.getTel()) && !StringUtils.isBlank(userInfo.getGesturePwd())) {
			Constant.isRunWelcome = 2;
			MyLocalInfo.aaNo = userInfo.getAaNo();
			MyLocalInfo.uid = userInfo.getuId();
			MyLocalInfo.uname = userInfo.getUserName();
			MyLocalInfo.rongyunToken = userInfo.getToken();
			MyLocalInfo.guid = userInfo.getGuid();
			gotoLaunch();
		} else {
			gotoLogin();
		}
	}

	@Override
	public void gotoWelcome() {
		handler.postDelayed(route = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelActivity.this, GuidActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	public void gotoLaunch() {
		handler.postDelayed(route = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelActivity.this, EncryptActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	@Override
	public void gotoLogin() {
		handler.postDelayed(route = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	/**
	 * Same delayed-route pattern as the other goto methods, with GestureLoginActivity as the
	 * target.
	 */
	public void gotoGestureLogin() {
		handler.postDelayed(route = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelActivity.this, GestureLoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
}
