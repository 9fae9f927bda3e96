/*
 * Records a new gesture pattern by asking the user to draw it twice. The first drawing is kept in
 * firstPassword, and a second one that differs clears it so the user starts over. On a match the
 * MD5 hash is saved for the uId read from UserInfoDao, and the "103000" extra decides what
 * follows. With 3009 or 3008 it stamps the background time and opens EncryptActivity; 3009 also
 * closes the login and register screens, and 3008 then loads contacts. With 3010 it logs a pattern
 * change and finishes.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.gesturepwd.LocusPassWordView;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.util.Utils;
import com.ray.core.util.ImageUtils;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class GestureSetActivity extends MyActivity implements LocusPassWordView.OnCompleteListener {
	private LocusPassWordView locusView;
	private RoundImageViewByXfermode headImg;

	private TextView hintTv;// 提示文字
	private RadioButton[] hintBtns;

	/**
	 * Empty means the next drawing is taken as the first of the pair.
	 */
	private String firstPassword; // 记住第一次输入的密码

	private String uId;// UID
	private UserInfoDao userInfoDao;

	private String headPath;

	private int intent_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_set);

		Intent intent = getIntent();
		intent_flag = intent.getIntExtra("103000", 0);
		// The "headpath" extra is optional; initView falls back to the stored user's head URL.
		headPath = intent.getStringExtra("headpath");

		initView();
		initUserInfo();

	}

	public void initView() {
		headImg = (RoundImageViewByXfermode) findViewById(R.id.headImg);
		locusView = (LocusPassWordView) findViewById(R.id.locusView);
		hintTv = (TextView) findViewById(R.id.hintTv);

		locusView.setOnCompleteListener(this);

		UserInfo uInfo = MyLocalInfo.getUserInfo(this);

		if (null == headPath)
			headPath = uInfo.getHeadUrl();

		/* 显示图片 */
		if (null == headPath) {
			Bitmap bmp = ImageUtils.getMyHeadBitmap();
			if (null != bmp)
				headImg.setImageBitmap(bmp);
		} else
			ImageUtils.handleHead(headPath, uInfo.getAaNo(), headImg);
	}

	public void initUserInfo() {
		userInfoDao = UserInfoDao.getInstance(this);
		UserInfo userInfo = userInfoDao.getUserInfo();
		// This uId is the key under which the new hash is saved and the change is logged.
		uId = userInfo.getuId();
	}

	/**
	 * Checks each hint button whose tag equals one comma-separated part of password; for example,
	 * "1,5,9" checks the buttons tagged 1, 5 and 9, and buttons already checked stay checked.
	 */
	public void setImgHint(String password) {
		String[] passNum = password.split(",");
		for (int i = 0; i < hintBtns.length; i++) {
			for (int j = 0; j < passNum.length; j++) {
				if (hintBtns[i].getTag().toString().equals(passNum[j]))
					hintBtns[i].setChecked(true);
			}
		}
	}

	public void clearImgHint() {
		for (int i = 0; i < hintBtns.length; i++) {
			hintBtns[i].setChecked(false);
		}
	}

	@Override
	public void onComplete(String gesturePwd) {
		if (StringUtils.isEmpty(firstPassword)) {
			firstPassword = gesturePwd;
			locusView.clearPassword();
			hintTv.setText("再次连接确认绘制图案");
		} else if (!gesturePwd.equals(firstPassword)) {
			hintTv.setText("与上次连接不一致，请重新连接");
			locusView.clearPassword();
			// Resetting here makes the next drawing count as a new first one.
			firstPassword = "";
		} else {
			// These flags are set for every confirmed match, whatever intent_flag holds.
			MyLocalInfo.isLoginSuccess = true;

			/* 重置闪屏实例 */
			Constant.isRunWelcome = 2;

			if (intent_flag == 3009) {
				/* 记录后台运行时间 */
				MyLocalInfo.backgroundTime = System.currentTimeMillis();
				// Only the MD5 hash of the confirmed pattern is stored.
				MyLocalInfo.updateGesturePwd(this, uId, Utils.md5(firstPassword));

				Intent intent2 = new Intent(this, EncryptActivity.class);
				// SINGLE_TOP reuses an EncryptActivity that is already at the top instead of
				// stacking a new one.
				intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent2);

				MyLocalInfo.finishLoginsAndRegistsActivity(this);
				finish();
			} else if (intent_flag == 3008) {
				/* 记录后台运行时间 */
				MyLocalInfo.backgroundTime = System.currentTimeMillis();
				MyLocalInfo.updateGesturePwd(this, uId, Utils.md5(firstPassword));

				Intent intent2 = new Intent(this, EncryptActivity.class);
				startActivity(intent2);
				finish();

				/* 获取通讯录 */
				loadLinkmanByService(0);

			} else if (intent_flag == 3010) {
				// 修改解锁密码记录
				LogInfoService.saveLogInfo(this, uId, 31, "", "", Utils.getIMEI(this));

				MyLocalInfo.updateGesturePwd(this, uId, Utils.md5(firstPassword));
				finish();
			}

		}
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
