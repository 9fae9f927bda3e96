/*
 * Unlocks the app with a gesture pattern by MD5-hashing the drawn pattern and comparing it with
 * the stored hash of the local user. The "103000" extra chooses what happens after a match. 3011
 * turns the gesture guard on and, if it was off, opens the class named in "109000". 3010 opens
 * GestureSetActivity to change the pattern. Any other value logs the unlock and opens
 * ShareActivity or EncryptActivity. Five misses clear the stored pattern and send the user to
 * LoginActivity; both text links also lead to login after deleting the local user record.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.gesturepwd.LocusPassWordView;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.service.MyService;
import com.ray.antush.util.Utils;
import com.ray.core.component.MyActivityManager;
import com.ray.core.util.ImageUtils;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 手势密码解锁
 */
public class GestureLoginActivity extends MyActivity implements
		LocusPassWordView.OnCompleteListener, View.OnClickListener {

	private LocusPassWordView locusView;// 九宫格

	private String gesturePwd_en;// 加密的手势密码
	private String loginName;

	private UserInfo userInfo;
	private String uId;// 副号

	private TextView otherLoginTv;
	private TextView hintTv;
	private TextView forgetGestureTv;
	private RoundImageViewByXfermode headImg;

	private String headpath;// 头像路径

	private int intent_flag;
	private String intent_flag_class;

	/**
	 * Attempts remaining; each mismatch decrements it, and reaching zero triggers the reset to the
	 * login screen.
	 */
	private int input_count = 5;

	/** 程序入口 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.update(context, false);

		setContentView(R.layout.activity_gesture_login);

		Intent intent = getIntent();
		// An absent extra gives 0, which falls into the default branch of onComplete.
		intent_flag = intent.getIntExtra("103000", 0);
		intent_flag_class = intent.getStringExtra("109000");

		initView();
	}

	@Override
	public void onRestart() {
		Utils.update(context, false);
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// Back does not just close the lock screen; it acts only when checkIsLogout allows it, and
		// then logs out.
		if (checkIsLogout()) {
			logout();
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		locusView = (LocusPassWordView) findViewById(R.id.locusView);
		otherLoginTv = (TextView) findViewById(R.id.otherLoginTv);
		forgetGestureTv = (TextView) findViewById(R.id.forgetGestureTv);
		hintTv = (TextView) findViewById(R.id.login_hintTv);
		headImg = (RoundImageViewByXfermode) findViewById(R.id.headImg);

		locusView.setOnCompleteListener(this);
		otherLoginTv.setOnClickListener(this);
		forgetGestureTv.setOnClickListener(this);

		// 修改解锁密码
		if (intent_flag == 3010)
			hintTv.setText("修改解锁图案前，请先确认原图案");

		userInfo = MyLocalInfo.getUserInfo(this);// 获取当前账号；
		uId = userInfo.getuId();
		// MyLocalInfo.uid is set here because onComplete later passes it to the server login and
		// to the unlock log.
		MyLocalInfo.uid = uId;
		loginName = userInfo.getLoginName();
		gesturePwd_en = userInfo.getGesturePwd();// 手势密码

		/* 显示头像 */
		headpath = userInfo.getHeadUrl();
		// A cached head bitmap is used first; otherwise the image is loaded from the user's head
		// URL and AaNo.
		Bitmap bmp = ImageUtils.getMyHeadBitmap();
		if (null != bmp)
			headImg.setImageBitmap(bmp);
		else
			ImageUtils.handleHead(headpath, userInfo.getAaNo(), headImg);

	}

	/**
	 * 密码判断结果
	 */
	public void onComplete(String password) {
		if (null == gesturePwd_en) {
			gotoLogin(); // 未设置手势密码时,跳转到正常登录页面
			return;
		}

		// Only hashes are compared: the drawn pattern is hashed with Utils.md5 and must equal the
		// stored value.
		if (null != gesturePwd_en && null != password
				&& gesturePwd_en.equals(Utils.md5(password))) {
			/* 重置闪屏标示 */
			Constant.isRunWelcome = 2;

			// Sends the stored hash, not the raw pattern.
			RequestHandler.gestureToLogin(context, MyLocalInfo.uid,
					gesturePwd_en, null, null);

			/* 初始化联系人的链接 */
			if (2 != MyLocalInfo.getLinkmanFlag(this)) {
				Intent intent = new Intent(context, MyService.class);
				intent.putExtra("100000", 100004);
				intent.putExtra("targetId", userInfo.getGuid());
				intent.putExtra("userId", userInfo.getuId());
				intent.putExtra("token", userInfo.getToken());
				context.startService(intent);

				MyLocalInfo.setLinkmanFlag(this, 2);
			}
			/* 改变解锁标识 */
			if (intent_flag == 3011) {
				// The previous guard value is read before it is set to true; only a guard that was
				// off leads to the target screen.
				boolean gestureFlag = MyLocalInfo.getGestureGuard(this);

				MyLocalInfo.setGestureGuard(this, true);

				/* 解锁标识为假时 */
				if (!gestureFlag) {

					Class<?> cls = null;
					/* 检测传递过来的Class参数 */
					if (!StringUtils.isBlank(intent_flag_class))
						try {
							// A blank "109000" extra or a failed class lookup leaves cls null, and
							// the code then falls back to EncryptActivity.
							cls = Class.forName(intent_flag_class);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

					/* 获取不到类,则跳默认到转发窗口 */
					if (null == cls)
						cls = EncryptActivity.class;

					Intent intent = new Intent(this, cls);
					startActivity(intent);
				}

				finish();
			}
			/* 如果是修改图案 */
			else if (intent_flag == 3010) {
				Intent intent = new Intent(this, GestureSetActivity.class);
				intent.putExtra("103000", 3010);
				startActivity(intent);

				finish();
			}
			/* 正常窗口修改 */
			else {
				initSystem();

				/* 手势解锁记录 */
				LogInfoService.saveLogInfo(this, MyLocalInfo.uid, 12, "", "",
						Utils.getIMEI(this));

				/* 处理登录窗口 */
				MyLocalInfo.setGestureGuard(this, true);

				/* 转发进入分享 */
				if (intent_flag == 3013) {
					Intent mIntent = new Intent(this, ShareActivity.class);
					mIntent.putExtra("position", 0);
					startActivity(mIntent);
				} else {
					Intent intent = new Intent(this, EncryptActivity.class);
					startActivity(intent);
				}

				finish();
			}
		} else {
			locusView.clearPassword();

			/* 输入错误后控制累计输入次数 */
			input_count--;
			// With the starting value of 5, the fourth miss shows "还有1次机会" and the fifth reaches
			// 0.
			if (input_count <= 0) {
				// 清除解锁图案
				UserInfoDao userInfoDao = UserInfoDao.getInstance(this);
				// The stored pattern is blanked, and LoginActivity receives the login name under
				// extra "1000".
				userInfoDao.updateGesturePwd(uId, "");

				// 转入登录窗口
				Intent intent_forget = new Intent(this, LoginActivity.class);
				intent_forget.putExtra("1000",loginName);
				startActivity(intent_forget);

				MyLocalInfo.finishGuardActivity();
				finish();
			} else
				showToast("密码错误,还有" + input_count + "次机会", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otherLoginTv:
			startToLogin();
			break;

		case R.id.forgetGestureTv:
			startToLogin();
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到登录窗口
	 */
	private void startToLogin() {
		// 登录
		Intent intent_forget = new Intent(this, LoginActivity.class);
		startActivity(intent_forget);

		// 用户信息删除
		UserInfoDao.getInstance(this).delete();

		// 清除记录器
		MyLocalInfo.setTrack(this, true);

		// 关闭其他窗口
		MyActivityManager.getAppManager().finishOtherActivity(
				LoginActivity.class);
		finish();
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
