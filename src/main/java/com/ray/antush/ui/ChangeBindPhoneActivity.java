/*
 * Shows the phone number stored in the local user record, asks the server for a verification code
 * for it, and checks the code the user types before opening BindNewPhoneActivity. Pressing the
 * send button calls requestCode and starts a one-second Timer. The Timer's background task counts
 * waitTime down and posts to handler, which updates the button on the main thread. Server replies
 * arrive on handler_net for the code request and on checkCodeHandler for the code check, and each
 * is chosen by message code. getPhoneNumber fills phoneNumber during initView, and requestCode
 * needs it to be set.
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
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.CheckNoteCode;
import com.ray.antush.bean.ObtainNoteCode;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.profile.BindNewPhoneActivity;
import com.ray.core.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeBindPhoneActivity extends MyActivity implements
		View.OnClickListener {
	private TextView phoneNumberText;
	private String phoneNumber;
	private EditText etCodeNumber;
	private String codeNumber;
	private Button getCodeBtn;
	private Button nextBtn;
	/**
	 * Seconds left before a code can be asked for again. The timer task decrements it on each tick
	 * and puts it back to 60 at zero, so starting from 60 the button shows 59 down to 1 before the
	 * retry label returns.
	 */
	private int waitTime = 60;
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_changebindphone);
		initTitle();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its task no longer posts to handler once the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// 刷新验证码按钮文字
	private Handler handler = new Handler() {
		// Runs on the main thread because the Timer task cannot touch views. Message -1 shows the
		// remaining seconds in bg_color; -2 makes the button clickable again with its retry label
		// in white_bg.
		public void handleMessage(android.os.Message msg) {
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
			}
		};
	};

	private void initTitle() {
		ImageView back = getLeftBtn();
		getTitleText().setText("更改手机绑定");
		getRightBtn().setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		phoneNumberText = (TextView) findViewById(R.id.inputphone_Edt);
		etCodeNumber = (EditText) findViewById(R.id.inputcode_Edt);
		getCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		getPhoneNumber();
		getCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		etCodeNumber.addTextChangedListener(new TextWatcher() {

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
				// The send button is disabled while any non-blank code is typed and enabled again
				// once the field is cleared. Whitespace-only input counts as empty because of
				// trim.
				codeNumber = etCodeNumber.getText().toString().trim();
				if (codeNumber.isEmpty()) {
					getCodeBtn.setEnabled(true);
				} else {
					getCodeBtn.setEnabled(false);
				}
			}
		});
	}

	public void sendCode() {
		requestCode();
		getCodeBtn.setClickable(false);
		// A new Timer is created on every send; the button stays unclickable until the task posts
		// -2, which blocks repeated presses during a countdown.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				waitTime--;
				if (waitTime == 0) {
					waitTime = 60;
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

	public void requestCode() {
		// With no bound number, nothing is requested and no progress dialog is shown, yet sendCode
		// still starts the countdown.
		if (!StringUtils.isEmpty(phoneNumber)) {
			Dialog progressDialog = showProgressDialog();
			RequestHandler.getNoteCode(this, handler_net, progressDialog,
					phoneNumber);
		}
	}

	private Handler handler_net = new Handler() {
		// 101002 carries an ObtainNoteCode whose result text is shown, and 101004 shows a
		// network-error toast; other codes are ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101002:
				ObtainNoteCode obtainNoteCode = (ObtainNoteCode) msg.obj;
				String result = obtainNoteCode.getResult();
				showToastHandler(result, 0);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 0);
				break;
			}
		};
	};

	/**
	 * 获取绑定手机号码
	 */
	private void getPhoneNumber() {
		// If the DAO or the user record is missing, phoneNumber stays null and requestCode sends
		// nothing.
		UserInfoDao infoDao = UserInfoDao.getInstance(context);
		if (infoDao != null) {
			UserInfo info = infoDao.getUserInfo();
			if (info != null) {
				phoneNumberText.setText(info.getTel());
				phoneNumber = info.getTel();
			}
		}
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.sendCodeBtn:
			sendCode();
			break;
		case R.id.nextBtn:
			next();
		default:
			break;
		}
	}

	// 验证验证码跳转页面
	private void next() {
		// Reads the field again instead of relying on the watcher's codeNumber; an empty code
		// shows a prompt instead of calling the server.
		codeNumber = etCodeNumber.getText().toString().trim();
		if (!codeNumber.isEmpty()) {
			RequestHandler.checkNoteCode(context, checkCodeHandler,
					showProgressDialog(), phoneNumber, codeNumber);
		} else {
			showToast("请输入验证码", 0);
		}

	}

	private Handler checkCodeHandler = new Handler() {
		// 101001 opens BindNewPhoneActivity with the uid held in MyLocalInfo. 101002 shows the
		// server's result text and enables the send button again. 101004 shows a network-error
		// toast.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101001:
				Intent intent = new Intent(ChangeBindPhoneActivity.this,
						BindNewPhoneActivity.class);
				intent.putExtra("uid", MyLocalInfo.uid);
				startActivity(intent);
				break;
			case 101002:
				CheckNoteCode checkNoteCode = (CheckNoteCode) msg.obj;
				String result = checkNoteCode.getResult();
				showToastHandler(result, 1);
				getCodeBtn.setEnabled(true);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", 1);
				break;
			}
		};
	};

}
