/*
 * Unlocks the app with a drawn gesture. onComplete, handed the drawn pattern by the gesture base
 * class, compares its Utils.md5 digest with a stored hash. In guard mode that hash comes from
 * MyLocalInfo; otherwise it comes from the cached MyPubCache user. A match either records the
 * local gesture guard and closes, or sets app status 1, sends an unlock request and closes. Five
 * misses, or either button, send the user to another screen. onComplete depends on intentFlag and
 * isGuard, which setUpData reads from the launching intent.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.LocationTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.DBManager;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.CommonUtil;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Utils;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码输入界面
 */
public class GestureLoginActivity extends BaseGestureActivity implements View.OnClickListener {

	private ImageView mHeadImage;
	private TextView mLoginBtn,mForgetBtn;

	/**
	 * Time of the last back press that showed the exit toast; a second press within 1500 ms goes
	 * to the launcher.
	 */
	private long lastExitTimeStamp;
	/**
	 * Attempts left. Each wrong gesture decrements it: starting from 5, misses one to four show 4
	 * down to 1 chances, and the fifth miss leaves the screen.
	 */
	private int remainCount = 5;
	/**
	 * Taken from the "intent_flag" extra. Value 1 changes where a failed unlock goes, opens
	 * HomeActivity on success, and keeps the IM and database session running when a button is
	 * used.
	 */
	private int intentFlag = 0;
	/** With 3011 version B's guard has lapsed: the gesture is B's user's. */
	private boolean isGuard;

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_gesture_login);
	}

	@Override
	protected void setUpData() {
		intentFlag = getIntent().getIntExtra("intent_flag", 0);
		// Guard mode only when the Constant.INTENT_FLAG extra equals INTENT_FROM_GUARD; in that
		// mode initSys is skipped and the stored hash is read from MyLocalInfo.
		isGuard = getIntent().getIntExtra(Constant.INTENT_FLAG, 0) == Constant.INTENT_FROM_GUARD;
		if (!isGuard) {
			initSys();
		}
		// LocationTracker is set up here so requestToServer can include a location after a
		// successful unlock.
		LocationTracker.init(getApplicationContext());
		CommonUtil.update(this,false);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		mHeadImage = (ImageView) findViewById(R.id.mHeadImage);
		mLoginBtn = (TextView) findViewById(R.id.mLoginBtn);
		mLoginBtn.setOnClickListener(this);
		mForgetBtn=(TextView) findViewById(R.id.mForgetBtn);
		mForgetBtn.setOnClickListener(this);
		// The avatar always comes from the MyPubCache user, even in guard mode.
		ImageLoader.getInstance().displayImage(MyPubCache.getInstance().getUser().getHeadUrl(), mHeadImage,Constants.defaultRoundOptions);
	}

	@Override
	public void onBackPressed() {
		// Double press within 1500 ms: presses at t=0 and t=1200 ms go to the launcher, while a
		// press at t=2000 only resets the timer and shows the toast again.
		if (System.currentTimeMillis() - lastExitTimeStamp < 1500) {
			logout();
		} else {
			lastExitTimeStamp = System.currentTimeMillis();
			showToast(getResources().getString(R.string.mExitAppTips));
		}
	}


	@Override
	public void onComplete(String password) {
		boolean flag = false;
		String gesturePwd = isGuard ? MyLocalInfo.getUserInfo(this).getGesturePwd() : MyPubCache.getInstance().getUser().getGesturePwd();
		// The stored value is a digest, so the drawn pattern is hashed with Utils.md5 before
		// comparing.
		if (Utils.md5(password).equals(gesturePwd)) {
			flag = true;
		} else {
			remainCount--;
			if (remainCount <= 0) {
				Intent mIntent;
				// With intentFlag 1 an out-of-attempts user returns to LoginActivity; otherwise
				// HomeActivity opens with key_home_action 1.
				if(intentFlag==1) {
					mIntent = new Intent(this, LoginActivity.class);
				}else {
					mIntent = new Intent(this, HomeActivity.class);
					mIntent.putExtra("key_home_action", 1);
				}
				startActivity(mIntent);
				finish();
			} else {
				String errorMsg = "密码错误,还有" + remainCount + "次机会";
				showErrorPattern(errorMsg);
			}
		}

		// In guard mode a match only records the guard flag and closes; it makes no status change
		// and sends no request.
		if (flag && isGuard) {
			MyLocalInfo.setGestureGuard(this, true);
			finish();
		} else if (flag) {
			// HomeActivity is started here only for intent_flag 1; otherwise finishing just closes
			// this screen.
			if (intentFlag == 1) {
				startActivity(new Intent(this, HomeActivity.class));
			}
			// Status 1 is set before the request, and the request's callbacks ignore both result
			// and failure.
			AppStatusTracker.getInstance().setAppStatus(1);
			requestToServer(password);
			finish();
		}
	}

	private void logout() {
		// Sends the user to the launcher with a MAIN/HOME intent; this activity itself is not
		// finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		//设置为主屏Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mForgetBtn:
			case R.id.mLoginBtn:
				// With intentFlag 1 the IM service, database and app status are left alone;
				// otherwise they are shut down before LoginActivity opens.
				if (intentFlag != 1) {
					IMManager.getInstance().stopWork();
					DBManager.getInstance().closeDatabase();
					AppStatusTracker.getInstance().setAppStatus(0);
				}
				// Resets the same preferences that LoginActivity.setUpData resets when it starts.
				PrefInfoUtil.showGestureLockTrack(this, true);
				PrefInfoUtil.setUserInfo(this, "");
				PrefInfoUtil.setLoadFriendStatus(this, false);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Repeats the setUpData call each time the activity comes back to the foreground.
		CommonUtil.update(this,false);
	}

	private void requestToServer(String password) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUser().getUserId());
			json.put("pwd", password);
			json.put("devType", 1);
			// Falls back to an empty string when LocationTracker has no instance.
			json.put("location", LocationTracker.getInstance() == null ? "" : LocationTracker.getInstance().getLocation());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Request type 9 from RequestHelper; the screen has already finished by the time it
		// completes.
		Request request = RequestHelper.getRequest(9, json);
		request.setCallback(new AtsJsonCallback<String>() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(AppException e) {
			}

		});
		RequestManager.getInstance().performRequest(request);
	}
}
