/*
 * Re-sets the gesture unlock pattern in three stages tracked by pw. Stage 0 checks the drawing
 * against the stored MD5 hash, stage 1 takes a new pattern, and stage 2 asks for it again and
 * stores its MD5 when both drawings match. LocusPassWordView's onComplete drives every stage, and
 * onCreate reads the stored hash and user id before any drawing. A mismatch in stage 2 shows a
 * reset button that restarts the activity at stage 0.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.core.view.gesturepwd.LocusPassWordView;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.utils.Utils;
import com.umeng.analytics.MobclickAgent;

	public class LocusPassActivity extends MyGuardActivity implements
			View.OnClickListener, LocusPassWordView.OnCompleteListener {

		private UserInfoDao userInfoDao;
		/**
		 * These are static, so the values are shared across instances. init sets them, and
		 * initUserInfo then replaces uId with the one from UserInfoDao.
		 */
		private static String uId;
		private static String pwd;
		private static String name;
		private String firstPassword;
		private LocusPassWordView locusview;
		private TextView locus_pass_tv,errortv; 
		/**
		 * Stage counter: 0 verifies the old pattern, 1 captures the new one and 2 confirms it.
		 */
		private int pw = 0;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setBaseContentView(R.layout.activity_locus_pass); 
			init();
			inittitle(); 
			// Runs after init, so UserInfoDao's uId replaces the one init read.
			initUserInfo();
		}

		public void initUserInfo() {
			userInfoDao = UserInfoDao.getInstance(this);
			UserInfo userInfo = userInfoDao.getUserInfo();
			uId = userInfo.getuId();
		}

		private void inittitle() { 
			getRightBtn().setVisibility(View.GONE); 
			getLeftBtn().setVisibility(View.VISIBLE);
			setTitleText("验证手势密码");
			// 返回按钮
			getLeftBtn().setVisibility(View.VISIBLE);
			getLeftBtn().setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		private void init() {
			locusview = (LocusPassWordView) findViewById(R.id.activity_locus_view);
			locus_pass_tv = (TextView) findViewById(R.id.locus_pass_tv);
			errortv = (TextView) findViewById(R.id.locus_pass_errortv);
			locusview.setOnCompleteListener(this);
			UserInfo userInfo = MyLocalInfo.getUserInfo(this);
			uId = userInfo.getuId();
			name = userInfo.getLoginName();
			pwd = userInfo.getGesturePwd();
		}

		@Override
		public void onComplete(String gesturePwd) {

			// 先验证原手势密码
			if (!Utils.md5(gesturePwd).equals(pwd) && pw == 0) {
				// Wrong old pattern in stage 0: marks the error, clears the view and stays in
				// stage 0.
				firstPassword = "";
				locusview.markError(300);
				locusview.clearPassword();
				locus_pass_tv.setText("请输入原解锁图案");
				getRightBtn().setVisibility(View.GONE);
				errortv.setVisibility(View.INVISIBLE);

			} else {

				// Stage 1: the drawing becomes the candidate; pwd is overwritten with the raw
				// pattern here.
				if (pw == 1) {
					pwd = gesturePwd;
					firstPassword = gesturePwd;
					setTitleText("设置手势密码");
					locus_pass_tv.setText("确认解锁图案");
					locusview.clearPassword();
					getRightBtn().setVisibility(View.GONE);
					errortv.setVisibility(View.INVISIBLE);
				}

				// Reached right after a correct old pattern, while firstPassword is still null or
				// empty, and moves to stage 1. For example, a correct old pattern sets pw to 1,
				// the next drawing sets it to 2, and the third drawing is compared.
				if ("".equals(firstPassword) || firstPassword == null) {
					setTitleText("设置手势密码");
					locus_pass_tv.setText("绘制解锁图案");
					locusview.clearPassword();
					getRightBtn().setVisibility(View.GONE);
					errortv.setVisibility(View.INVISIBLE);
					pw++;
				} else {

					// A mismatch keeps pw at 2, so each later drawing is compared again. A match
					// logs the change, stores the MD5 of the new pattern and closes the screen.
					if (pw == 2) {
						if (!gesturePwd.equals(firstPassword)) {// 第二次输入的密码与第一次不一样
							locus_pass_tv.setText("确认解锁图案");
							setTitleText("设置手势密码");
							errortv.setVisibility(View.VISIBLE);

							getRightBtn().setVisibility(View.VISIBLE);
							getRightBtn().setText("重设");
							getRightBtn().setTextColor(0xff63b8ff);
							getRightBtn().setTextSize(14);
							getRightBtn().setOnClickListener(this);
							getRightBtn().setBackgroundColor(0xfff0f0f0);
							locusview.markError(300);
							locusview.clearPassword();
						}else { 
							//记录日志修改手势密码成功
							LogInfoService.saveLogInfo(LocusPassActivity.this,
									uId, 31, "",
									"", Utils.getIMEI(this));
							showToast("图案修改成功", 0);
							MyLocalInfo.updateGesturePwd(this, uId,
									Utils.md5(firstPassword));
							finish();
						}
					}

					if (pw == 1) {
						pw +=1;
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			// Reset launches a fresh instance and closes this one, so the stage and candidate
			// start over.
			case R.id.rightBtn:// 重设
				startActivity(new Intent(this, LocusPassActivity.class));
				finish();
				break; 
			}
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
