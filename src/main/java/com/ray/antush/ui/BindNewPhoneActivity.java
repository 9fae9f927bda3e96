/*
 * Binds a new phone number to the account in four server steps. Each step is chained through its
 * own main-thread handler: check the typed number, request a text code, verify the code, then save
 * the number to the user profile. Every handler reads 101001 as success, 101002 as failure with a
 * server message in msg.obj, and 101004 as a network error. The shared btnClickFlag gates both
 * buttons: success opens it, and a failed check or failed code request closes it. After the
 * profile update succeeds, bindSucess writes the number into the locally saved user, closes the
 * earlier phone and safety screens and reopens the account safety screen.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.CheckNoteCode;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.bean.ObtainNoteCode;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.core.component.MyActivityManager;
import com.ray.core.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定新手机号码界面
 * 
 */
public class BindNewPhoneActivity extends MyActivity implements View.OnClickListener {
	private EditText inputphone_Edt, inputcode_Edt;
	private Button getCodeBtn, okBtn;
	/**
	 * phoneNumber follows every edit of the phone field. phoneNumberResult keeps the failure text
	 * from the number check for the send button's toast.
	 */
	private String phoneNumber, phoneNumberResult, codeNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_bindnewphone);
		initeTitle();
		initeView();
	}

	private void initeTitle() {
		ImageView back = getLeftBtn();
		getTitleText().setText("绑定新手机号码");
		getRightBtn().setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initeView() {
		inputphone_Edt = (EditText) findViewById(R.id.inputphone_Edt);
		inputcode_Edt = (EditText) findViewById(R.id.inputcode_Edt);

		getCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		getCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		inputphone_Edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phoneNumber = inputphone_Edt.getText().toString().trim();
				// Only a trimmed length of exactly 11 starts a check. Each edit that reaches 11
				// characters sends a new request.
				if (phoneNumber.length() == 11) {
					RequestHandler.CheckLoginName(BindNewPhoneActivity.this,
							handler_phoneNumber, showProgressDialog(),
							phoneNumber);
				}
			}
		});

		inputcode_Edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				codeNumber = inputphone_Edt.getText().toString().trim();
			}
		});
	}

	/**
	 * Countdown state for the resend button. waitTime counts the remaining seconds from 60.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private int waitTime = 60;

	public void sendCode() {
		requestCode();
		// The button stays unclickable until message -2 arrives at the end of the countdown.
		getCodeBtn.setClickable(false);
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread and posts to the main thread. Example: the first tick
				// leaves 59 and shows "59秒". The 60th tick reaches 0, resets to 60 and cancels the
				// timer.
				waitTime--;
				if (waitTime == 0) {
					waitTime = 60;
					// A cancelled Timer cannot be scheduled again, which is why sendCode builds a
					// new one each time.
					timer.cancel();
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		// The first tick comes after one second, then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks and drops queued messages so no update reaches the button after destroy.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				getCodeBtn.setClickable(true);
				getCodeBtn.setText("重获验证码");
				getCodeBtn.setTextColor(getResources().getColor(R.color.white_bg));
				break;
			case -1:
				getCodeBtn.setTextColor(getResources().getColor(R.color.bg_color));
				getCodeBtn.setText(waitTime + "秒");
				break;
			default:
				break;
			}
		};
	};
	private Handler handler_phoneNumber = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101002:// 访问失败
				phoneNumberResult = ((MsgVo) msg.obj).getResult();
				inputphone_Edt.setFocusable(true);
				// Failure closes the gate, so the send button only shows this message.
				btnClickFlag = true;
				break;
			case 101001:// 访问成功
				// Number accepted: the send button now requests a code.
				btnClickFlag = false;
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 1);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * True blocks both buttons. It starts true, so nothing is sent until the typed number passes
	 * the check.
	 */
	private boolean btnClickFlag = true;

	/**
	 * Failure text from the code request, shown by the OK button while the gate is closed.
	 */
	private String codeResult = null;

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.sendCodeBtn:
			if (btnClickFlag) {
				if (phoneNumberResult == null) {
					showToast("手机号码不正确", 0);
				} else {
					showToast(phoneNumberResult, 0);
				}
			} else {
				sendCode();
			}
			break;
		case R.id.okBtn:
			if (btnClickFlag) {
				if (codeResult == null) {
					showToast("验证不正确", 0);
				} else {
					showToast(codeResult, 0);
				}
			} else {
				checkCode();
			}
			break;
		default:
			break;
		}
	}

	public void requestCode() {
		Dialog progressDialog = showProgressDialog();
		// An empty number sends no request.
		if (StringUtils.isEmpty(phoneNumber)) {
			return;
		}
		RequestHandler.getNoteCode(this, handler_net, progressDialog,
				phoneNumber);
	}

	private Handler handler_net = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101002:// 访问失败
				// A failed code request closes the gate again for both buttons.
				codeResult = ((ObtainNoteCode) msg.obj).getResult();
				btnClickFlag = true;
				break;
			case 101001:// 访问成功
				btnClickFlag = false;
				okBtn.setEnabled(true);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 0);
				break;
			default:
				break;
			}

		};
	};

	public void checkCode() {
		// Reads the code field at submit time, so this value replaces whatever the watcher stored.
		codeNumber = inputcode_Edt.getText().toString().trim();
		if (StringUtils.isEmpty(phoneNumber)) {
			return;
		}
		RequestHandler.checkNoteCode(this, handler_checkCode, showProgressDialog(),
				phoneNumber, codeNumber);

	}

	private Handler handler_checkCode = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101001:// 访问成功
				// The code is verified, so the profile update runs with the uid first and the new
				// number as the last argument.
				Dialog progressDialog = showProgressDialog();
				RequestHandler.modifyUserInfo(BindNewPhoneActivity.this,
						checkPhoneHandler, progressDialog, MyLocalInfo.uid,
						null, null, null, phoneNumber);
				break;
			case 101002:// 访问失败
				String result = ((CheckNoteCode) msg.obj).getResult();
				showToastHandler(result, 0);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 0);
				break;
			default:
				break;
			}
		};
	};

	private Handler checkPhoneHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101001:// 访问成功
				bindSucess();
				break;
			case 101002:// 访问失败
				String result = ((MsgVo) msg.obj).getResult();
				showToastHandler(result, 1);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 绑定手机成功
	 */
	private void bindSucess() {
		// Closes both earlier screens first, so the AccountSafetyActivity started below is the
		// only one, carrying the number as "bingphone".
		MyActivityManager.getAppManager().finishActivity(
				ChangeBindPhoneActivity.class);
		MyActivityManager.getAppManager().finishActivity(
				AccountSafetyActivity.class);
		Intent intent = new Intent(this, AccountSafetyActivity.class);
		UserInfo mUserInfo = MyLocalInfo.getUserInfo(this);
		// When a local user exists, both its login name and its phone are set to the new number
		// before it is saved.
		if (mUserInfo != null) {
			mUserInfo.setLoginName(phoneNumber);
			mUserInfo.setTel(phoneNumber);
			MyLocalInfo.saveUserInfo(this, mUserInfo, false);
		}
		intent.putExtra("bingphone", phoneNumber);
		startActivity(intent);
		finish();
	}
}
