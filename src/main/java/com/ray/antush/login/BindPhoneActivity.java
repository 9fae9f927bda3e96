/*
 * Phone verification screen with two modes chosen by the intent_flag extra. Flag 2 checks a code
 * for a forgotten password; flag 3, the default, binds a phone after login. The send-code button
 * is enabled only for a valid typed number or an already known one. A successful send starts a
 * countdown driven by a Timer, whose ticks reach the UI through handler. Next validates the number
 * and code, then calls checkCode for flag 2 or bindPhone otherwise. On success either one opens
 * the next screen, sets result 101 and finishes.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处为绑定手机，忘记密码获取验证码页面
 * @see SetPasswordActivity
 * @see GestureSetActivity
 * */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mNextBtn;
	private Button mSendCodeBtn;
	private ImageView mAccountClearImage;

	private TextView mHintBindPhone;
	private EditText mLoginAccountEdt;
	private EditText mCodeEdt;
	
	/**
	 * Set from the cached user in setUpView and from the BIND_TEL extra in setUpData. A non-empty
	 * value is shown in the phone field and makes it read-only.
	 */
	private String bindTel;//老用户忘记密码是绑定的手机号
	
	/**
	 * 2 means forgot-password and 3 means binding a phone after login. It stays 3 when the extra
	 * is absent.
	 */
	private int intentFlag = 3;
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before a code can be requested again. It is reset to
	 * Constants.TIMER_DEFAULT_TIME when it reaches zero, or when the button is disabled while a
	 * task is pending.
	 */
	private int waitTime = Constants.TIMER_DEFAULT_TIME;
	
	/**
	 * Timer ticks run on a background thread, so they post message codes here to change the button
	 * on the main thread. Code 0 ends the countdown and re-enables the button with a resend label;
	 * -1 shows the remaining seconds.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				enableSendCode(true, "重获验证码");
				break;
			case -1:
				mSendCodeBtn.setText(waitTime+"秒");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the timer and drops pending messages, so no tick updates views after the activity
		// is destroyed.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_bind_phone, R.string.mBindPhoneTitle, 1);
	}

	@Override
	protected void setUpView() {
		mHintBindPhone = (TextView) findViewById(R.id.mHintBindPhone);
		mLoginAccountEdt = (EditText) findViewById(R.id.mLoginAccountEdt);
		mCodeEdt = (EditText) findViewById(R.id.mCodeEdt);

		mAccountClearImage = (ImageView) findViewById(R.id.mAccountClearImage);
		mAccountClearImage.setOnClickListener(this);
		
		//下一步按钮
		mNextBtn = (Button) findViewById(R.id.mNextBtn);
		mNextBtn.setOnClickListener(this);
		//发送验证码按钮
		mSendCodeBtn = (Button) findViewById(R.id.mSendCodeBtn);
		mSendCodeBtn.setOnClickListener(this);

		if(MyPubCache.getInstance().getUser() != null) {
			bindTel = MyPubCache.getInstance().getUser().getTel();
		}
		// With no known phone, the field stays editable and the send button follows the input.
		// Otherwise the number is shown read-only and sending is enabled at once.
		if(TextUtils.isEmpty(bindTel)) {
			//如果未绑定手机号，用户在输入手机号时激活发送验证码按钮
			mLoginAccountEdt.addTextChangedListener(new TextWatcher(){

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (s.toString().length() == 0) { // 字符为0时隐藏删除x
						mAccountClearImage.setVisibility(View.GONE);
					} else { // 字符大于0时显示删除x
						mAccountClearImage.setVisibility(View.VISIBLE);
					}
				}

				public void afterTextChanged(Editable s) {
					String tel = mLoginAccountEdt.getText().toString().trim();
					// Only numbers of exactly 11 characters that also pass isMatchPhone enable
					// sending. Anything else disables the button, which also stops a running
					// countdown.
					if (tel.length() == 11 && StringUtils.isMatchPhone(tel)) {
						enableSendCode(true, null);
					}else{
						enableSendCode(false, null);
					}
				}

			});
		}else {
			mLoginAccountEdt.setText(bindTel);
			mLoginAccountEdt.setFocusable(false);
			mLoginAccountEdt.setCursorVisible(false);
			mLoginAccountEdt.setFocusableInTouchMode(false);

			enableSendCode(true, null);
		}
		
	}

	@Override
	protected void setUpData() {
		// Flag 2 replaces the title and clears the hint. Flag 3 locks the phone field when a
		// number was passed in.
		intentFlag = getIntent().getIntExtra("intent_flag", 3);
		bindTel = getIntent().getStringExtra("BIND_TEL");
		switch (intentFlag) {
		case 2://忘记密码
			setUpTitle(R.string.mForgetPwd);
			mHintBindPhone.setText("");
			break;
		case 3://微信登陆绑定手机
			if(!TextUtils.isEmpty(bindTel)) {
				mLoginAccountEdt.setText(bindTel);
				mLoginAccountEdt.setFocusable(false);
				mLoginAccountEdt.setCursorVisible(false);
				mLoginAccountEdt.setFocusableInTouchMode(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		String userName = mLoginAccountEdt.getText().toString().trim();
		
		switch (v.getId()) {
		case R.id.mAccountClearImage:
			mLoginAccountEdt.setText("");
			mAccountClearImage.setVisibility(View.GONE);
			// Clearing the number disables the button with its default label and stops any
			// countdown.
			enableSendCode(false, getString(R.string.register_btn_verify_code));
			if(timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			break;
		case R.id.mSendCodeBtn:
			//发送验证码
			if (StringUtils.isEmpty(userName)) {
				showToast("手机号不能为空");
				return;
			}else if (!StringUtils.isMatchPhone(userName)) {
				showToast("请输入正确的手机号");
				return;
			}
			sendCode(userName);
			break;
		case R.id.mNextBtn:
			String valCode = mCodeEdt.getText().toString().trim();
			if (StringUtils.isEmpty(userName)) {
				showToast("手机号不能为空");
				return;
			}else if (!StringUtils.isMatchPhone(userName)) {
				showToast("请输入正确的手机号");
				return;
			}else if (StringUtils.isEmpty(valCode)) {
				showToast("验证码不能为空");
				return;
			}
			// Flag 2 only checks the code; any other flag binds the number to the current user.
			if(intentFlag == 2) {//忘记密码，检查验证码
				checkCode(userName,valCode);
			}else {//绑定手机，登录后绑定手机
				bindPhone(userName,valCode);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * count the down
	 */
	public void countDown() {
		// The button is disabled and shows the full wait. With a wait of N seconds the task runs N
		// times: the first N-1 runs post -1 to show the seconds left. The Nth run resets waitTime,
		// cancels the timer and posts 0 to re-enable the button.
		enableSendCode(false, (waitTime + "秒"));
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				waitTime--;
				if (waitTime == 0) {
					waitTime = Constants.TIMER_DEFAULT_TIME;
					timer.cancel();
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		// The first tick comes after one second, then one tick every second.
		timer.schedule(timerTask, 1000, 1000);
	}
	/**
	 * @param isEnable 是否激活发送验证码按钮
	 * @param text 发送验证码按钮文字，为空时不设置
	 * */
	private void enableSendCode(boolean isEnable,String text){
		// Disabling restores the default label and cancels any countdown; waitTime is reset only
		// when a task was pending. A non-empty text then replaces the label, so the seconds text
		// passed by countDown overrides the default.
		if(isEnable) {
			mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_purple_right);
			mSendCodeBtn.setTextColor(getResources().getColor(R.color.white));
			mSendCodeBtn.setClickable(true);
		}else {
			mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_gray_right);
			mSendCodeBtn.setTextColor(getResources().getColor(R.color.gray));
			mSendCodeBtn.setClickable(false);
			mSendCodeBtn.setText(R.string.register_btn_verify_code);
			if(timerTask != null) {
				timerTask.cancel();
				timerTask = null;
				waitTime = Constants.TIMER_DEFAULT_TIME;
			}
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		if(!TextUtils.isEmpty(text)) {
			mSendCodeBtn.setText(text);
		}
	}
	
	private void sendCode(String tel) {
		// The Next button takes its active style as soon as a send is attempted.
		mNextBtn.setBackgroundResource(R.drawable.round_corner_button_purple);
		mNextBtn.setTextColor(0xFFFFFFFF);
		JSONObject json = new JSONObject();
		try {
			json.put("name", tel);
			// Type 2 is sent for forgot-password and 3 otherwise, following the same flag that
			// onClick uses.
			if(intentFlag == 2) {
				json.put("type", 2);
			}else {
				json.put("type", 3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(2,
				json);
		request.setCallback(new AtsJsonCallback<User>() {
			@Override
			public void onSuccess(User result) {
				// The countdown starts only after the server accepts the send. On failure the
				// button stays enabled and the error message is shown.
				countDown();
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("SEND_AUTH_CODE" + e.getMessage());
				showToast(e.getMessage());
			}

		});
		RequestManager.getInstance().performRequest(request);
	}
	
	/**
	 * 绑定手机，修改手机号
	 * @param userName
	 * @param valcode
	 */
	private void bindPhone(final String userName, String valcode) {
		JSONObject json = new JSONObject();
		try {
			// The uid is read from the cached user and sent with the new number and code.
			json.put("uid", MyPubCache.getInstance().getUser().getUserId());
			json.put("tel", userName);
			json.put("valcode", valcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(
				15, json);
		request.setCallback(new AtsJsonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Intent intent = null;
				// Flag 2 opens SetPasswordActivity with the number. Flag 3 first stores the number
				// on the cached user and saves it to preferences, then opens GestureSetActivity.
				switch (intentFlag) {
				case 2:
					intent = new Intent(BindPhoneActivity.this,SetPasswordActivity.class);
					intent.putExtra("tel", userName);
					break;
				case 3:
					intent = new Intent(BindPhoneActivity.this,GestureSetActivity.class);
					User user = MyPubCache.getInstance().getUser();
					user.setTel(userName);
					PrefInfoUtil.setUserInfo(BindPhoneActivity.this, user.toString());
					break;
				}
				startActivity(intent);
				// Returns result code 101 to the calling activity before this screen closes.
				setResult(101);
				finish();
			}

			@Override
			public void onFailure(AppException e) {
				showToast(e.getMessage());
			}

		});
		RequestManager.getInstance().performRequest(request);
	}
	
	/**
	 * 检查验证码
	 * @param userName
	 * @param valcode
	 */
	private void checkCode(final String userName, String valcode) {
		JSONObject json = new JSONObject();
		try {
			// Sent with type 2, the same type sendCode uses when requesting a forgot-password
			// code.
			json.put("uid", MyPubCache.getInstance().getUser().getUserId());
			json.put("name", userName);
			json.put("valcode", valcode);
			json.put("type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(
				3, json);
		request.setCallback(new AtsJsonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Intent intent = null;
				// Navigation on success is the same as in bindPhone: flag 2 goes to
				// SetPasswordActivity, flag 3 updates the saved user and goes to
				// GestureSetActivity.
				switch (intentFlag) {
				case 2:
					intent = new Intent(BindPhoneActivity.this,SetPasswordActivity.class);
					intent.putExtra("tel", userName);
					break;
				case 3:
					intent = new Intent(BindPhoneActivity.this,GestureSetActivity.class);
					User user = MyPubCache.getInstance().getUser();
					user.setTel(userName);
					PrefInfoUtil.setUserInfo(BindPhoneActivity.this, user.toString());
					break;
				}
				startActivity(intent);
				setResult(101);
				finish();
			}

			@Override
			public void onFailure(AppException e) {
				showToast(e.getMessage());
			}

		});
		RequestManager.getInstance().performRequest(request);
	}
}
