/*
 * Lets the user choose a new password for the phone number carried in the launching Intent. Each
 * edit re-reads the trimmed text and enables the complete button only while it is non-empty. A
 * click checks the length, then sends a first request whose reply arrives in checkPhoneHandler. On
 * success that reply starts the reset request, whose reply arrives in handler, which shows a toast
 * and opens the login screen when the reset worked.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.ray.antush.MyActivity;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.Utils;
import com.ray.antush.login.LoginActivity;
import com.ray.core.util.StringUtils;

public class SetNewPwdActivity extends MyActivity implements View.OnClickListener {

	private EditText etNewPwd;
	private Button complete_Btn;
	private String newPwd, phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_setnewpwd);
		// The phone number comes only from the "phoneNumber" extra and is later sent unchanged
		// with the reset request, so the launcher must supply it.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		initTitle();
		initView();
	}

	/**
	 * 设置标题栏
	 */
	private void initTitle() {
		ImageView back = getLeftBtn();
		getTitleText().setText("设置新密码");
		getRightBtn().setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetNewPwdActivity.this.finish();
			}
		});
	}

	private void initView() {
		etNewPwd = (EditText) findViewById(R.id.newpwd_edt);
		complete_Btn = (Button) findViewById(R.id.complete_Btn);
		complete_Btn.setOnClickListener(this);
		// 密码输入框的监听事件
		etNewPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// newPwd is refreshed after every edit and stored trimmed, so onClick works on the
				// latest text and surrounding spaces never count toward the length limits.
				newPwd = etNewPwd.getText().toString().trim();
				if (!StringUtils.isEmpty(newPwd)) {
					complete_Btn.setEnabled(true);
				} else {
					complete_Btn.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.complete_Btn:
			// This guard also covers a click before any edit, when newPwd is still null.
			if (StringUtils.isBlank(newPwd)) {
				showToast("手机号码为空,请输入手机号码！", 0);
				return;
			}else if (newPwd.length() < 6 || newPwd.length() > 18) {
				showToast("密码不得小于6位或超过18位", 0);
				return;
			}
			// Only input that passed both checks reaches this request; its reply is routed to
			// checkPhoneHandler, not to handler.
			RequestHandler.CheckLoginName(this, checkPhoneHandler,
					showProgressDialog(), newPwd);
			break;
		default:
			break;
		}
	}

	private Handler checkPhoneHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101001: // 账号验证通过
				// The second step sends the phone number with the password hashed by Utils.md5,
				// never the plain text.
				RequestHandler.forgetPwd(SetNewPwdActivity.this, handler,
						showProgressDialog(), phoneNumber, Utils.md5(newPwd));
				break;
			case 101002:
				MsgVo mvo = (MsgVo) msg.obj;
				String mgsInfo = mvo.getResult();
				showToastHandler(mgsInfo, 1);
				// After a 101002 reply the button stays disabled until the next edit, when the
				// text watcher enables it again.
				complete_Btn.setEnabled(false);
				break;
			case 101004:// 网络异常
				showToastHandler("网络异常，请检查网络", 1);
				break;
			}
		}

	};

	/**
	 * 重置密码
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101001:
				/******** 重置成功 *****/
				showToastHandler("密码修改成功", Toast.LENGTH_SHORT);
				// On success LoginActivity is started, but this activity is not finished here, so
				// it stays on the back stack.
				startActivity(new Intent(SetNewPwdActivity.this, LoginActivity.class));
				break;
			case 101002:
				/******** 密码重置失败 ********/
				showToastHandler("网络故障，密码修改失败", Toast.LENGTH_SHORT);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
