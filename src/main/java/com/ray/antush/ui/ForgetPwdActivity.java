/*
 * Lets a user enter a phone number, request an SMS verification code and submit it for server
 * checking; when the check succeeds it opens SetNewPwdActivity with the number. A watcher on the
 * phone field keeps phoneNumber current. It enables the send button only for an 11-character
 * number that passes the format check while no countdown is running. Tapping send calls getCode,
 * which fires the request and starts a one-second Timer. The timer thread reaches the UI only by
 * posting messages to handler, which shows the remaining seconds and re-enables the button at
 * zero. Server replies arrive as Messages on handler_net and checkCodeHandler.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.R;
import com.ray.antush.bean.CheckNoteCode;
import com.ray.antush.bean.ObtainNoteCode;
import com.ray.antush.net.RequestHandler;
import com.ray.core.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdActivity extends MyActivity {
	/**
	 * Updated on every edit of the phone field and reread from the field in next and getCode; it
	 * stays null until the first edit.
	 */
	private String phoneNumber;// 手机号码

	private Button sendCodeBtn;// 重新获取验证码
	private Button nextBtn;
	private EditText inputphone_Edt;// 手机号
	private EditText inputcode_Edt;// 输入的验证码

	private Timer timer;// 倒计时实体类
	/**
	 * A non-null timerTask means a countdown is running. The phone watcher uses this to keep the
	 * send button disabled, and it is set back to null when the countdown ends or the code is
	 * accepted.
	 */
	private TimerTask timerTask;// 倒计时
	/**
	 * Decremented once per second on the timer thread; set back to 60 when it reaches zero or
	 * after a successful check.
	 */
	private int waitTime = 60;// 倒计时秒数

	private SmsObserver smsObserver;// 观察者对象内容
	/**
	 * Content URI queried by getSmsFromPhone.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms");

	private String codeNumber;// 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_forgetpwd);

		initTitle();
		initView();
	}

	@Override
	protected void onDestroy() {
		// 停止计时
		if (null != timer)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * 导航栏控制
	 */
	private void initTitle() {
		ImageView back = getLeftBtn();
		getTitleText().setText("验证手机号码");
		getRightBtn().setVisibility(View.GONE);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止计时
				if (null != timerTask)
					timerTask.cancel();

				finish();
			}
		});
	}

	private void initView() {
		inputphone_Edt = (EditText) findViewById(R.id.inputphone_Edt);
		inputcode_Edt = (EditText) findViewById(R.id.inputcode_Edt);
		sendCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);

		// Stays disabled until the phone watcher sees a valid number.
		sendCodeBtn.setEnabled(false);
		sendCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		/* 输入的手机号 */
		inputphone_Edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged, so phoneNumber is already current
				// when the length check below reads it.
				phoneNumber = inputphone_Edt.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				/* 判断手机号码的数量 */
				if (phoneNumber.length() == 11) {
					// While a countdown is running, timerTask is non-null, so even a valid number
					// leaves the button disabled.
					String checkNumber = checkPhoneNumber(phoneNumber);// 检查手机号格式
					if (null != checkNumber)
						sendCodeBtn.setEnabled(null == timerTask);
					else {
						showToast("手机号码格式不正确", Toast.LENGTH_SHORT);
						sendCodeBtn.setEnabled(false);
					}
				} else
					sendCodeBtn.setEnabled(false);

			}
		});

		/* 输入的验证码 */
		inputcode_Edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				codeNumber = inputcode_Edt.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the trimmed text, so a field of only spaces keeps the next button disabled.
				if (codeNumber.isEmpty())
					nextBtn.setEnabled(false);
				else
					nextBtn.setEnabled(true);

			}
		});
	}

	/**
	 * Strips dashes and spaces, then returns the result if StringUtils.isMatchPhone accepts it;
	 * blank or rejected input yields null, which callers read as invalid.
	 */
	private String checkPhoneNumber(String phoneNumber) {
		String result = null;
		if (!StringUtils.isBlank(phoneNumber)) {
			phoneNumber = phoneNumber.replaceAll("-", "");
			phoneNumber = phoneNumber.replaceAll(" ", "");
			if (StringUtils.isMatchPhone(phoneNumber))
				result = phoneNumber.trim();
		}
		return result;
	}

	/**
	 * 重写OnClickListener按钮点击事件方法，将其放到子类中来处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		/* 重新获取验证码 */
		case R.id.sendCodeBtn:
			// The length is checked again here, so a click only requests a code for an
			// 11-character number.
			if (phoneNumber.length() == 11)
				getCode();
			break;

		/* 验证 */
		case R.id.nextBtn:
			next();
			break;

		default:
			break;
		}
	}

	/**
	 * 下一步
	 */
	private void next() {
		// Both values are reread from the fields instead of trusting the cached ones, so the
		// request uses exactly what is on screen.
		codeNumber = inputcode_Edt.getText().toString().trim();
		phoneNumber = inputphone_Edt.getText().toString().trim();

		if (phoneNumber.isEmpty())
			showToast("手机号码为空,请输入手机号码！", Toast.LENGTH_SHORT);
		else if (codeNumber.isEmpty())
			showToast("验证码为空,请输入验证码！", Toast.LENGTH_SHORT);
		else {
			// 验证码验证接口
			RequestHandler.checkNoteCode(context, checkCodeHandler,
					showProgressDialog(), phoneNumber, codeNumber);
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCode() {
		phoneNumber = inputphone_Edt.getText().toString().trim();

		if (StringUtils.isEmpty(phoneNumber))
			showToast("请输入手机号码！", Toast.LENGTH_SHORT);
		else {
			// 直接发送请求
			requestCode();

			// 禁用按钮
			sendCodeBtn.setEnabled(false);

			// 获取验证码后等待的倒计时
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread. After the first second waitTime is 59 and
					// message -1 shows "59秒"; on the 60th tick it reaches 0, resets to 60, stops
					// the timer and sends -2.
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

			// The first tick comes after one second and then one every second, so the button
			// counts down from 59 and is restored after 60 seconds.
			timer.schedule(timerTask, (long) 1 * 1000, (long) 1 * 1000);// 全局计数器
		}
	}

	public void requestCode() {
		// The reply to this request goes to handler_net.
		Dialog dialog = showProgressDialog();
		if (!StringUtils.isEmpty(phoneNumber))
			RequestHandler.getNoteCode(this, handler_net, dialog, phoneNumber);
	}

	/****************
	 * 短信接口
	 *************/

	/**
	 * 读取短信内容
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "address", "body" };// 列筛选
		// Limits the query to one fixed sender and to messages from the last ten minutes (10 × 60
		// × 1000 ms), newest first.
		String where = " address = '1069000000000000' AND date >  "
				+ (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = null;
		try {
			cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
			if (null != cur) {
				// Only the newest matching message is examined.
				if (cur.moveToNext()) {
					String body = cur.getString(cur.getColumnIndex("body"));// 获取内容

					// 匹配验证码
					Pattern pattern = Pattern.compile("[0-9]{6}");
					Matcher matcher = pattern.matcher(body);
					if (matcher.find()) {
						String res = matcher.group().substring(0, 6);
						inputcode_Edt.setText(res);// 显示验证码
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * 短信内容观察者对象
	 * */
	class SmsObserver extends ContentObserver {
		/**
		 * Each content change rereads the inbox through getSmsFromPhone; the Handler given to
		 * super selects the thread onChange is delivered on.
		 */
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}

	/**
	 * Maps reply codes for a registration check: 101001 (not registered) disables both buttons,
	 * 101002 enables the send button, and 101004 reports a network error.
	 */
	private Handler checkPhoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 手机号未注册 */
			case 101001:
				showToastHandler("该手机号未注册", Toast.LENGTH_SHORT);

				/* 处理窗口UI */
				inputphone_Edt.setFocusable(true);
				sendCodeBtn.setEnabled(false);
				nextBtn.setEnabled(false);
				break;

			/* 手机号已注册,可获得验证码 */
			case 101002:
				sendCodeBtn.setEnabled(true);
				break;

			/* 网络异常 */
			case 101004:
				// 网络异常
				showToast("网络异常，请检查网络", Toast.LENGTH_LONG);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Code 101001 means the code was accepted. Before opening SetNewPwdActivity, the countdown
	 * state is reset so that a return to this screen shows a fresh send button.
	 */
	private Handler checkCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101001:
				/* 转入设置新密码窗口 */
				inputcode_Edt.setText("");
				inputcode_Edt.setHint(getResources().getString(R.string.inputcode));
				sendCodeBtn.setText(getResources().getString(R.string.getcode));

				// 停止计时
				if (null != timer)
					timer.cancel();
				// Drops tick messages that are already queued, so a stale "N秒" cannot overwrite
				// the button text set above.
				handler.removeMessages(-1);
				// Clearing timerTask lets the phone watcher enable the send button again.
				timerTask = null;
				waitTime = 60;
				// The button is enabled again only if the current number still passes the format
				// check.
				sendCodeBtn.setEnabled(null != checkPhoneNumber(phoneNumber));

				Intent intent = new Intent(ForgetPwdActivity.this,
						SetNewPwdActivity.class);
				intent.putExtra("phoneNumber", phoneNumber);
				startActivity(intent);
				break;

			/* 验证码错误 */
			case 101002:
				// A rejected code carries a CheckNoteCode whose result text is shown to the user.
				String result = ((CheckNoteCode) msg.obj).getResult();// 接收到验证结果
				showToastHandler(result, Toast.LENGTH_LONG);

				break;

			/* 网络异常 */
			case 101004:
				// 网络异常
				showToastHandler("网络异常，请检查网络", Toast.LENGTH_LONG);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs on the UI thread for the timer's ticks: -2 ends the countdown and restores the button,
	 * and -1 shows the seconds left.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				timerTask = null;
				sendCodeBtn.setEnabled(true);
				sendCodeBtn.setTextColor(getResources().getColor(R.color.white_bg));
				sendCodeBtn.setText("重获验证码");
				break;
			case -1:
				sendCodeBtn.setTextColor(getResources().getColor(R.color.white_bg));
				sendCodeBtn.setText((waitTime) + "秒");
				break;
			}
		}
	};

	/**
	 * 请求接收
	 */
	private Handler handler_net = new Handler() {
		// Handles the reply to getNoteCode: 101002 shows the server's result text and keeps the
		// send button disabled, and 101004 reports a network error.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101002:

				String result = ((ObtainNoteCode) msg.obj).getResult();// 验证结果
				showToastHandler(result, Toast.LENGTH_SHORT);

				// 禁用按钮
				sendCodeBtn.setEnabled(false);
				break;

			case 101004:
				// 网络异常
				showToastHandler("网络异常，请检查网络", Toast.LENGTH_SHORT);

				break;

			}
		}

	};
}
