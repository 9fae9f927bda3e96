/*
 * Lets the signed-in user change their password using three fields for the old password, the new
 * one and its confirmation. Each field has a clear button that onTextChanged shows only while that
 * field holds text. The submit button runs completeModify, which validates the trimmed inputs and,
 * when they pass, sends the user's id with MD5 hashes of both passwords through
 * RequestHandler.modifyPwd. The reply comes back as a Message on handler, whose what code decides
 * between opening the login screen and showing the server's text.
 */
package com.ray.antush.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.Utils;
import com.ray.antush.login.LoginActivity;
import com.ray.core.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class PasswordSetActivity extends MyActivity implements
		View.OnClickListener, TextWatcher {

	private Button clear, clear1, clear2;
	private EditText oldEdit, newEdit, resetEdit;

	private Button password_button;

	/**
	 * Loaded once in init; its uId identifies the user in the modify request.
	 */
	private UserInfoDao userInfoDao;
	private UserInfo info;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_password_set);
		init();
		initTitle();
	}

	private void init() {
		userInfoDao = UserInfoDao.getInstance(this);
		info = userInfoDao.getUserInfo();

		password_button = (Button) findViewById(R.id.activity_password_button);

		clear = (Button) findViewById(R.id.password_clear);
		clear1 = (Button) findViewById(R.id.password_clear1);
		clear2 = (Button) findViewById(R.id.password_clear2);

		oldEdit = (EditText) findViewById(R.id.password_set_edit);
		newEdit = (EditText) findViewById(R.id.password_set_edit1);
		resetEdit = (EditText) findViewById(R.id.password_set_edit2);

		// The activity is the watcher for all three fields, so any edit makes onTextChanged
		// recheck every field.
		oldEdit.addTextChangedListener(this);
		oldEdit.setSelection(oldEdit.getText().length());
		newEdit.addTextChangedListener(this);
		newEdit.setSelection(oldEdit.getText().length());
		resetEdit.addTextChangedListener(this);
		resetEdit.setSelection(oldEdit.getText().length());

		password_button.setOnClickListener(this);

		clear.setOnClickListener(this);
		clear1.setOnClickListener(this);
		clear2.setOnClickListener(this);
	}

	public void initTitle() {
		setTitleText("密码修改");
		getRightBtn().setVisibility(View.GONE);
		getLeftBtn().setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		// Every click, whether matched here or not, is also passed on to super.onClick below.
		switch (v.getId()) {
		case R.id.password_clear:
			oldEdit.setText("");
			oldEdit.setHint("请输入旧密码");
			break;
		case R.id.password_clear1:
			newEdit.setText("");
			newEdit.setHint("请输入新密码");
			break;
		case R.id.password_clear2:
			resetEdit.setText("");
			resetEdit.setHint("确认新密码");
			break;
		case R.id.activity_password_button:
			completeModify();
			break;
		}
		super.onClick(v);
	}

	private void completeModify() {
		String newEditStr = newEdit.getText().toString().trim();
		String resetEditStr = resetEdit.getText().toString().trim();
		String oldEditStr = oldEdit.getText().toString().trim();

		// Checks run in order and only the first failing one shows a toast; e.g. a 5-character new
		// password fails the 6 to 18 length rule even when the confirmation matches it.
		if (oldEditStr.length() == 0) {
			showToast("请输入旧密码", 0);
		} else if (newEditStr.length() < 6 || newEditStr.length() > 18) {
			showToast("新密码不得小于6位或超过18位", 0);
		} else if (!newEditStr.equals(resetEditStr)) {
			showToast("两次输入密码不一致", 0);
		} else if (StringUtils.isEmpty(newEdit.getText() + "")
				|| StringUtils.isEmpty(resetEdit.getText() + "")) {
			showPassDialog(false);
		} else {
			if (newEditStr.equals(resetEditStr)) {
				// showProgressDialog() runs before the request is sent, so its result is handed to
				// the request along with the user id. Both passwords go as MD5 hashes of the
				// trimmed text, not as typed.
				RequestHandler.modifyPwd(this, handler, showProgressDialog(),
						info.getuId(), Utils.md5(oldEditStr),
						Utils.md5(newEditStr));
			} else {
				showPassDialog(true);
			}

		}
	}

	/**
	 * Receives the request result; msg.obj is cast to MsgVo before the switch, so every message
	 * sent here must carry one.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			MsgVo mMsg = (MsgVo) msg.obj;
			String msgstr = mMsg.getResult();
			switch (msg.what) {
			// password changed: return to login
			case 101001:
				showToastHandler("密码修改成功", 0);
				Intent mIntent = new Intent(PasswordSetActivity.this,
						LoginActivity.class);
				// Passes the extra under key "103000" with value 3015 to the login screen.
				mIntent.putExtra("103000", 3015);
				startActivity(mIntent);
				break;
			// password change failed: show the server's message
			case 101002:
				showToastHandler(msgstr, 0);

			default:

				break;
			}

			super.handleMessage(msg);
		};

	};

	private void showPassDialog(boolean ischange) {
		dialog = new Dialog(this, R.style.sharefriend_dialog);
		dialog.setCanceledOnTouchOutside(true);

		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.dialog_password, null);

		dialog.setContentView(dialogContent);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Picks a fixed dialog size in pixels from the display width; e.g. a width of 850 falls in
		// the 800 to 900 band and gives 600 by 350, while widths of 700 or less get 400 by 200.
		int minw = display.getWidth();
		if (minw > 1000) {
			params.width = 600;
			params.height = 550;
		} else if (minw > 900 && minw < 1000) {
			params.width = 600;
			params.height = 450;
		} else if (minw > 800 && minw < 900) {
			params.width = 600;
			params.height = 350;
		} else if (minw > 700 && minw < 800) {
			params.width = 600;
			params.height = 250;
		} else {
			params.width = 400;
			params.height = 200;
		}
		dialog.getWindow().setAttributes(params);

		Button bnt = (Button) dialog.findViewById(R.id.right);
		TextView passtext = (TextView) dialog.findViewById(R.id.tv_passText);
		// When ischange is false, the text set in the layout is left as it is.
		if (ischange) {
			passtext.setText("两次填写的密码不一致");
		}
		bnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog field is replaced on each showPassDialog call, so this cancels the
				// dialog most recently built.
				dialog.cancel();
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Visibility follows each field's current length rather than s, because this one callback
		// serves all three fields.
		if (oldEdit.getText().length() > 0) {
			clear.setVisibility(View.VISIBLE);
		} else {
			clear.setVisibility(View.GONE);
		}

		if (newEdit.getText().length() > 0) {
			clear1.setVisibility(View.VISIBLE);
		} else {
			clear1.setVisibility(View.GONE);
		}

		if (resetEdit.getText().length() > 0) {
			clear2.setVisibility(View.VISIBLE);
		} else {
			clear2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
