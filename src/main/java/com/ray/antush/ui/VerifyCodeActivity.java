/*
 * Handles entry of an SMS verification code for three flows, chosen by optType from the launching
 * intent: registration, password recovery and phone binding. On creation it requests a code for
 * the phone number and starts a 60-second countdown on the resend button. It also registers a
 * content observer on the SMS provider, which fills the code field from a recent matching message.
 * Tapping next sends the entered code for checking. handler_checkCode then either registers
 * through handler_reg or opens the password or account-safety screen. Network results arrive as
 * Handler messages whose what value selects success, a server message or a network error.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.CheckNoteCode;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.bean.ObtainNoteCode;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.Utils;
import com.ray.antush.login.GestureSetActivity;
import com.ray.core.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码填写
 * 
 */
public class VerifyCodeActivity extends MyActivity implements View.OnClickListener {
	private EditText codeNumEt;
	private TextView phoneNumTv;
	private String phoneNum;
	private String codeNum;
	private String pwd;
	private Button nextBtn;
	private Button sendCodeBtn;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before resending is allowed. The timer task counts this down and resets it to
	 * 60 when it reaches zero.
	 */
	private int waitTime = 60;
	private int optType = 0; // 0为注册 1为找回密码(密码修改)  2为绑定手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_verify_code);
		
		Intent intent = getIntent();
		// Phone number and password passed by the launching screen. When phoneNum is empty,
		// requestCode and checkCode send nothing.
		phoneNum = intent.getStringExtra("1000");
		pwd = intent.getStringExtra("1001");
        optType = intent.getExtras().getInt("1001");
		
		initTitle();
		initViews();

		// 注册短信变化监听  
		smsObserver = new SmsObserver(this, smsHandler);
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver); 
		
	}
	
	@Override
	protected void onDestroy() {
		// 删除注册监听
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
		
	}
	
	public void initTitle() {
		setTitleText("填写验证码");

		getRightBtn().setVisibility(View.GONE);
		getLeftBtn().setVisibility(View.VISIBLE);

		ImageView back = getLeftBtn();
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyCodeActivity.this.finish();
			}
		});

	}

	public void initViews() {
		nextBtn = (Button) findViewById(R.id.verify_nextBtn);
		sendCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
		phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
		codeNumEt = (EditText) findViewById(R.id.codeNumEt);

		nextBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);

		if (!StringUtils.isEmpty(phoneNum)) {
			phoneNumTv.setText(phoneNum);
		}
		
		// A code is requested as soon as the screen opens, so the countdown starts at once and
		// resending is blocked.
		sendCode();
		
		codeNumEt.addTextChangedListener(new TextWatcher() {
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
				// The next button is enabled only while the trimmed input is non-empty. For
				// example, three spaces leave it disabled.
				if (!StringUtils.isEmpty(codeNumEt.getText().toString().trim())) {
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setEnabled(false);
				}
			}
		});
		
	}

	public void checkCode() {
		if (!StringUtils.isEmpty(phoneNum)) {
			// The result comes back to handler_checkCode. codeNum must already have been set by
			// next().
			RequestHandler.checkNoteCode(VerifyCodeActivity.this, handler_checkCode, showProgressDialog(), phoneNum, codeNum);
		}
	}
	
	public void requestCode() {
		if (!StringUtils.isEmpty(phoneNum)) {
			Dialog progressDialog = showProgressDialog();
			RequestHandler.getNoteCode(VerifyCodeActivity.this, handler_net,
					progressDialog, phoneNum);
		}
	}
	
	/**
	 * Requests a new code and starts a fresh Timer that fires every second after a one-second
	 * delay. Each tick decrements waitTime and posts -1 to update the label. The tick that reaches
	 * zero resets waitTime to 60, cancels the timer and posts -2. Starting from 60, the label
	 * reads 59 after one second, and the button is usable again after 60 seconds.
	 */
	public void sendCode() {
		requestCode();
		// Setting clickable to false makes taps be ignored during the countdown. Only the text
		// colour signals the state.
		sendCodeBtn.setClickable(false);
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
		timer.schedule(timerTask, 1000, 1000);

	}

	public void next() {
		codeNum = codeNumEt.getText().toString().trim();
		if (StringUtils.isEmpty(codeNum)) {
			showToast("请填写验证码", Toast.LENGTH_LONG);
		} else {
			checkCode();
		}

	}

	/**
	 * Runs on the main thread, so the countdown ticks from the timer thread can update the button.
	 * -2 ends the countdown and -1 shows the remaining seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				sendCodeBtn.setClickable(true);
				sendCodeBtn.setTextColor(getResources().getColor(R.color.black));
				sendCodeBtn.setText("重获验证码");
				break;
			case -1:
				sendCodeBtn.setTextColor(getResources().getColor(R.color.bg_color));
				sendCodeBtn.setText(waitTime + "秒");
				break;
			default:
				break;

			}

		}
	};

	/**
	 * Receives the result of the code request. 101002 carries an ObtainNoteCode whose result text
	 * is shown, and 101004 signals a network failure. Other values are ignored.
	 */
	private Handler handler_net = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101002:
				ObtainNoteCode res1 = (ObtainNoteCode) msg.obj;
				String result = res1.getResult();
				showToastHandler(result, Toast.LENGTH_SHORT);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", Toast.LENGTH_SHORT);
				break;
			default:
				break;
				
			}

		}
	};

	private Handler handler_checkCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101001:
				// On a successful check, optType picks the flow. 0 registers with the password
				// passed in. 1 opens PasswordSetActivity. 2 stores the number as login name and
				// phone in the local user info, then opens AccountSafetyActivity with the number
				// under "bingphone".
				switch (optType) {
				case 0:
					RequestHandler.regist(VerifyCodeActivity.this, handler_reg,showProgressDialog(),phoneNum,pwd);
					break;
				case 1:
					Intent intent = new Intent(VerifyCodeActivity.this,
							PasswordSetActivity.class);
					startActivity(intent);
					finish();
					break;
				case 2:
					Intent intent2 = new Intent(VerifyCodeActivity.this,
							AccountSafetyActivity.class);
					UserInfo mUserInfo = MyLocalInfo.getUserInfo(VerifyCodeActivity.this);
					// If no local user info exists, only the navigation happens and nothing is
					// saved.
					if (mUserInfo != null) {
						mUserInfo.setLoginName(phoneNum);
						mUserInfo.setTel(phoneNum);
						MyLocalInfo.saveUserInfo(VerifyCodeActivity.this,mUserInfo,false);
					}
					intent2.putExtra("bingphone", phoneNum);
					startActivity(intent2);
					finish();
					break;
				default:
					break;
				}
				break;
			case 101002:
				CheckNoteCode res2 = (CheckNoteCode) msg.obj;
				String result2 = res2.getResult();
				showToastHandler(result2, Toast.LENGTH_SHORT);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}

		}
	};

	private Handler handler_reg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The same MsgVo carries the new account data on 101001 or the server's message text
			// on 101002.
			MsgVo vo = (MsgVo) msg.obj;
			switch (msg.what) {
			case 101001:
				if (vo != null) {
					// 注册成功
					disconnect();
					MyLocalInfo.uid = vo.getId();
					LogInfoService.saveLogInfo(VerifyCodeActivity.this,MyLocalInfo.uid,11,"","",Utils.getIMEI(VerifyCodeActivity.this));
					// The stored user info gets the credentials plus the response's code, id and
					// ext. It is saved, then copied into MyLocalInfo's static fields so other
					// screens can read them without reloading.
					UserInfo userInfo = MyLocalInfo.getUserInfo(VerifyCodeActivity.this);
					userInfo.setLoginName(phoneNum);
					userInfo.setLoginPwd(pwd);
					userInfo.setTel(phoneNum);
					userInfo.setAaNo(vo.getCode());
					userInfo.setuId(vo.getId());
					userInfo.setGuid(vo.getExt());
					MyLocalInfo.saveUserInfo(VerifyCodeActivity.this,userInfo,true);
					MyLocalInfo.aaNo = userInfo.getAaNo();
					MyLocalInfo.uid = userInfo.getuId();
					MyLocalInfo.uname = userInfo.getUserName();
					MyLocalInfo.guid = userInfo.getGuid();
					// 初始化融云监听
					initRongyun();
					Constant.IS_NEW_MSG = true;
					// GestureSetActivity receives extra "103000" set to 3009. This activity is not
					// finished here.
					Intent intent = new Intent(VerifyCodeActivity.this,GestureSetActivity.class);
					intent.putExtra("103000", 3009);
					startActivity(intent);
				}
				break;
			case 101002:
				String result = vo.getResult();
				showToastHandler(result, Toast.LENGTH_LONG);
				break;
			case 101004:
				showToastHandler("网络异常，请检查网络", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendCodeBtn:
			sendCode();
			break;
		case R.id.verify_nextBtn:
			next();
			break;
		default:
			break;
		}

	}

	// ---------------------验证码注册监听
	/**
	 * 启用短信获取验证码所需的参数
	 */
	public Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private SmsObserver smsObserver;

	/**
	 * 监听短信数据库
	 */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone(); // 每当有新短信到来时，使用我们获取短消息的方法
		}
	}

	/**
	 * Used both for observing and for querying. Field initialisation sets it before onCreate
	 * registers the observer.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms");

	/**
	 * 获取短信数据
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "address", "body" };
		// Limits results to messages from one fixed sender received in the last ten minutes,
		// computed as now minus 10 * 60 * 1000 = 600000 ms.
		String where = " address = '1069057059310015' AND date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = null;
		try {

			// Sorted newest first, so a single moveToNext reads only the most recent matching
			// message.
			cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
			if (null == cur)
				return;
			if (cur.moveToNext()) {
				String body = cur.getString(cur.getColumnIndex("body")); // 内容
				// Takes the first run of six digits in the body. For a body containing 12345678,
				// find() matches 123456, and substring(0, 6) keeps the whole match.
				Pattern pattern = Pattern.compile("[0-9]{6}");
				Matcher matcher = pattern.matcher(body);
				if (matcher.find()) {
					String res = matcher.group().substring(0, 6);
					codeNumEt.setText(res);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

	}
	
}
