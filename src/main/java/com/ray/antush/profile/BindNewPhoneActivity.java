/*
 * Binds a new phone number after checking a verification code, then updates the stored user data.
 * A phone watcher makes the send button clickable only for a valid 11-character number. On
 * success, sendCode starts a one-second Timer whose ticks go through handler to relabel the
 * button. bindTel sends the uid, code and number, and on success updates either the local UserInfo
 * (when a uid extra was passed) or the cached User, then finishes. timer, timerTask and waitTime
 * are shared by enableSendCode, countDown, the timer thread and onDestroy.
 */
package com.ray.antush.profile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.model.User;
import com.ray.antush.ui.AccountSafetyActivity;
import com.ray.antush.ui.ChangeBindPhoneActivity;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.core.component.MyActivityManager;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindNewPhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPhoneNumberEdt;//手机号
	private EditText mCodeEdt;//验证码
	private Button mSendCodeBtn;//发送验证码
	private Button okBtn;//确定绑定手机号
	private String phoneNumber;//注册手机号
	private String codeNumber;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left on the resend countdown. It is decremented on the timer thread and read by
	 * handler to label the button.
	 */
	private int waitTime = Constants.TIMER_DEFAULT_TIME;
	/**
	 * Read from the intent_flag extra in setUpData, default 1. A value of 0 makes a successful
	 * bind open the gesture setup screen.
	 */
	private int intentFlag=1; 
	/** The uid of version B's user when B's ChangeBindPhoneActivity opens this screen. */
	private String bUid;
	
	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_bind_new_phone, R.string.mModifyBindTitle,1);
	}

	@Override
	protected void setUpView() {
		mPhoneNumberEdt = (EditText) findViewById(R.id.mPhoneNumberEdt);
		mCodeEdt = (EditText) findViewById(R.id.mCodeEdt);
		mSendCodeBtn = (Button) findViewById(R.id.mSendCodeBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		mSendCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		mPhoneNumberEdt.addTextChangedListener(new TextWatcher() {
			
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
				String tel = mPhoneNumberEdt.getText()
						.toString().trim();
				// Both the length and the pattern must pass. Any other text disables the button
				// and cancels a running countdown through enableSendCode(false).
				if (tel.length() == 11 && StringUtils.isMatchPhone(tel)) {
					enableSendCode(true, null);
				} else {
					enableSendCode(false, null);

				}
			}});

		mCodeEdt.addTextChangedListener(new TextWatcher() {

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
				// Kept current on every edit and null until the code field is first edited;
				// sendCode sends whatever value is here.
				codeNumber = mCodeEdt.getText()
						.toString().trim();
			}
		});
	}

    /**
     * Sets the send button's look and clickability. Disabling also resets the label to its default
     * text and stops any countdown; waitTime is reset only when a timer existed. A non-empty str
     * then overrides the label, which is how countDown shows the seconds right after disabling.
     */
    private void enableSendCode(boolean isEnable, String str) {
        if (isEnable) {
            mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_purple_right);
            mSendCodeBtn.setTextColor(getResources().getColor(R.color.white));
            mSendCodeBtn.setClickable(true);
        } else {
            mSendCodeBtn.setBackgroundResource(R.drawable.round_corner_button_gray_right);
            mSendCodeBtn.setTextColor(getResources().getColor(R.color.gray));
            mSendCodeBtn.setClickable(false);
            
            mSendCodeBtn.setText(R.string.register_btn_verify_code);
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
                waitTime = Constants.TIMER_DEFAULT_TIME;
            }
            
        }
        if (!TextUtils.isEmpty(str)) {
            mSendCodeBtn.setText(str);
        }
    }
	
	@Override
	protected void setUpData() {
		intentFlag=getIntent().getIntExtra("intent_flag", 1);
		bUid = getIntent().getStringExtra("uid");
	}

	/**
	 * 获取验证码
	 */
	public void sendCode() {
		// The confirm button is styled active as soon as a valid number is submitted, before the
		// server answers.
		if(checkTel()){
			okBtn.setBackgroundResource(R.drawable.round_corner_button_purple);
			okBtn.setTextColor(0xffffffff);
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", phoneNumber);//电话号码
				obj.put("devType", 1);//设备类型
				obj.put("type", 3);//验证码类型
				obj.put("valcode", codeNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			Request request=RequestHelper.getRequest(2, obj);
			request.setCallback(new AtsJsonCallback<User>() {
	
				@Override
				public void onSuccess(User result) {
					// The countdown starts only after the server accepts the request, so a failed
					// send leaves the button clickable.
					countDown();
				}
	
				@Override
				public void onFailure(AppException ae) {
					Trace.e("+++++++++++++++"+ae.getMessage());
					showToast(ae.getMessage());
				}
			});
			RequestManager.getInstance().performRequest(request);
			
		}
		
	}
	/**
	 * 倒计时显示
	 */
	private void countDown() {
		// Disabling first cancels any earlier timer, so a new countdown replaces a running one.
		enableSendCode(false, waitTime + "秒");
	    
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer thread, so UI changes are posted to handler. Starting at 3:
				// the ticks at 1s and 2s post -1, showing 2 and 1. The tick at 3s reaches 0,
				// resets waitTime, cancels the timer and posts -2.
				waitTime--;
				if (waitTime == 0) {
					waitTime = Constants.TIMER_DEFAULT_TIME;
					timer.cancel();
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-1);
				}
				
			}
		};
		// First tick one second after scheduling, then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * Created while the activity is constructed, so its messages run on that thread and may touch
	 * views. -2 re-enables the button with a resend label, and -1 shows the remaining seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:// 重新发送验证码
				enableSendCode(true, "重获验证码");
				break;
			case -1:
				mSendCodeBtn.setText(waitTime+ "秒");
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued messages, so no tick updates views after the activity
		// is gone.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSendCodeBtn://发送验证码
			sendCode();
			break;
        case R.id.okBtn://确定
			bindTel();
			break;
		}
	}
	
	/**
	 * 校验电话
	 * @return
	 */
	private boolean checkTel() {
		boolean res=false;
		phoneNumber = mPhoneNumberEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("手机号码不能为空");
		}else if (!StringUtils.isMatchPhone(phoneNumber)) {
			showToast("请输入正确的手机号码");
		}else{
			res=true;
		}
		return res;
	}

	/**
	 * 绑定手机号是新的手机号
	 */
	public void bindTel() {
		if(checkTel()){
			// The field is read again here, so the value sent is the one on screen when confirm is
			// tapped.
			codeNumber = mCodeEdt.getText().toString().trim();
			if (TextUtils.isEmpty(codeNumber)) {
				showToast("验证码不能为空");
			} else {
				JSONObject obj = new JSONObject();
				try {
					// A uid passed in the intent takes precedence over the cached user's id.
					obj.put("uid", bUid != null ? bUid : MyPubCache.getInstance().getUser().getUserId());
					obj.put("valcode", codeNumber);
					obj.put("tel", phoneNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
				Request request=RequestHelper.getRequest(15, obj);
				request.setCallback(new AtsJsonCallback<String>() {
		
					@Override
					public void onSuccess(String result) {
						// The branch follows how this screen was opened. A uid extra selects the
						// local UserInfo store; otherwise the cached User is updated.
						if (bUid != null) {
							// Version B's user: login name and phone become the new number, and B's
							// account screens reopen showing it.
							UserInfo info = MyLocalInfo.getUserInfo(BindNewPhoneActivity.this);
							info.setLoginName(phoneNumber);
							info.setTel(phoneNumber);
							MyLocalInfo.saveUserInfo(BindNewPhoneActivity.this, info, false);
							MyActivityManager.getAppManager().finishActivity(ChangeBindPhoneActivity.class);
							MyActivityManager.getAppManager().finishActivity(AccountSafetyActivity.class);
							startActivity(new Intent(BindNewPhoneActivity.this, AccountSafetyActivity.class).putExtra("bingphone", phoneNumber));
						} else {
							//标记手机号绑定成功
							MyPubCache.getInstance().getUser().setTel(phoneNumber);
							PrefInfoUtil.setUserInfo(BindNewPhoneActivity.this, MyPubCache.getInstance().getUser().toString());
						}
						//intentFlag为0时重新设置手势密码
						if(intentFlag==0){
							startActivity(new Intent(BindNewPhoneActivity.this, GestureSetActivity.class));
						}
						// finish runs after every successful bind, once any follow-up screen has
						// been started.
						finish();
					}
		
					@Override
					public void onFailure(AppException ae) {
						Trace.e("+++++++++++++++"+ae.getMessage());
						showToast(ae.getMessage());
					}
				});
				RequestManager.getInstance().performRequest(request);
			}
			
		}
		
	}

}
