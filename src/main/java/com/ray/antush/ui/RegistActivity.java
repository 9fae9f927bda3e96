/*
 * Registration screen that checks a phone number and password on the device, then asks the server
 * whether the number is free. A free number moves to VerifyCodeActivity with the number and the
 * MD5 of the password. The WeChat and QQ buttons hand off to loginForOther with codes 1 and 2. The
 * user agreement and login buttons open their own screens. phoneNum and pswdNum are stored by
 * next() and read again in handler_net, so the handler relies on next() having run first.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.Utils;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.UserAgreementActivity;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

// 注册
public class RegistActivity extends MyActivity implements View.OnClickListener {

	private Button registBtn;
	private Button weixinBtn;
	private Button qqBtn;
	private EditText phone_number;
	private EditText password;
	private Button loginBtn;
	/**
	 * Set in next() and read later by handler_net when building the verification intent.
	 */
	private String phoneNum;
	private String pswdNum;
	private TextView useragreement_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();

	}

	public void initView() {
		registBtn = (Button) findViewById(R.id.regist_now);
		weixinBtn = (Button) findViewById(R.id.weixin);
		qqBtn = (Button) findViewById(R.id.qq);
		loginBtn = (Button) findViewById(R.id.go_login);
		phone_number = (EditText) findViewById(R.id.phone_number);
		password = (EditText) findViewById(R.id.password2_number);
		useragreement_tv = (TextView) findViewById(R.id.useragreement_tv);
		
		// Pre-fills the number from Utils.getPhoneNumber and puts the cursor at its end.
		phone_number.setText(Utils.getPhoneNumber(this));
		phone_number.setSelection(phone_number.getText().length());
		
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		weixinBtn.setOnClickListener(this);
		useragreement_tv.setOnClickListener(this);
		
		
		phone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 编辑前被触发
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 输入后被触发
				
                String str = s.toString().trim();  
                
                // Checks the pattern only once 11 characters are typed, so partial input gives no
                // warning; the toast is shown each time an 11-character edit fails the pattern.
                if (str.length() == 11) {  
                	if (!StringUtils.isMatchPhone(s.toString().trim())) {
                		showToast("手机号不正确", Toast.LENGTH_LONG);  
                		return;    
                	}
                }  

			}
		});

	}
	/**
	 * Checks run in order and stop at the first failure: the phone pattern, then a trimmed
	 * password length of 6 to 18 inclusive. Only when both pass is CheckLoginName sent, with its
	 * reply going to handler_net.
	 */
	public void next(){
		phoneNum = phone_number.getText().toString().trim();
		pswdNum = password.getText().toString().trim();
		if (!StringUtils.isMatchPhone(phoneNum)) {
			showToast("手机号不正确", Toast.LENGTH_LONG);  
		} else if (pswdNum.length() < 6 || pswdNum.length() > 18) {
			showToast("密码小于6为或大与18位,请重新设置", Toast.LENGTH_LONG);
		} else {
			RequestHandler.CheckLoginName(this, handler_net, showProgressDialog(), phoneNum);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.useragreement_tv:
			Intent useragreement_intent = new Intent(this, UserAgreementActivity.class);
			startActivity(useragreement_intent);
			break;
		case R.id.weixin:
			loginForOther(1);
			break;
		case R.id.qq:
			loginForOther(2);
			break;
		case R.id.go_login:
			startActivity(new Intent(this,LoginActivity.class));
			break;
		case R.id.regist_now:
			// Network reachability is checked before next(), so no validation toasts appear while
			// offline.
			boolean isConnctionNet = isConnectingToInternet(context);
			if (!isConnctionNet) {
				showToast("网络连接失败,请检查网络！", Toast.LENGTH_SHORT);
			} else {
				next();
			}

			break;


		default:
			break;
		}

	}
	
	/**
	 * Handles the CheckLoginName reply. 101001 (number unregistered) starts verification; 101002
	 * shows the server's message text from the MsgVo; 101004 reports a network error.
	 */
	private Handler handler_net = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101001:
				//手机号未注册过,去获取验证码
				Intent intent = new Intent(RegistActivity.this, VerifyCodeActivity.class);
				// Extras under keys "1000", "1001" and "1002" carry the phone number, the MD5 of
				// the password and the value 0. The plain password is not put in the intent.
				intent.putExtra("1000", phoneNum);
				intent.putExtra("1001", Utils.md5(pswdNum));
				intent.putExtra("1002", 0);
				startActivity(intent);
				
				break;

			case 101002:// 获取信息失败
				//手机号已经账号存在
				String val = ((MsgVo) msg.obj).getResult();
				showToastHandler(val, Toast.LENGTH_LONG);
				break;
			case 101004:// 网络连接失败
				showToastHandler("网络异常，请检查网络", Toast.LENGTH_LONG);
				break;
			}

		}

	};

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
