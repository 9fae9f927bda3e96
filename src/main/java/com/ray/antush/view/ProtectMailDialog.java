/*
 * A dialog for setting or changing a user's protection mail. Confirm re-validates the address,
 * logs the change in modify mode, swaps the buttons for a spinner and sends the mail through
 * RequestHandler.modifyUserInfo. The reply arrives on handler_net, which restores the buttons and,
 * on success, saves the mail locally. In set mode both success and cancel open EncryptActivity,
 * call MyLocalInfo.finishLoginsAndRegistsActivity and finish the host, while modify mode only
 * dismisses. The context passed in must be a MyActivity, since toasts and finishing cast it.
 */
package com.ray.antush.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.ui.EncryptActivity;
import com.ray.antush.utils.Utils;
import com.ray.core.util.StringUtils;

public class ProtectMailDialog extends Dialog implements OnClickListener{
	/**
	 *  0 设置密保邮箱，1更改密保邮箱
	 */
	public static final int flag_set = 0;
	public static final int flag_modify = 1;
	
	/**
	 * Only flag_set and flag_modify are acted on; with any other value both buttons and a success
	 * reply do nothing beyond restoring the buttons.
	 */
	private int flag = flag_set;
	
	private TextView titleTv;
	private TextView contentTv;
	private EditText mailEt;
	private Button confirmBtn;
	private Button cancelBtn;
	
	private ProgressBar progressBar;
	private String uId;
	/**
	 * Assigned only in onClick before a request is sent and read by handler_net on success, so the
	 * mail saved locally is the one that passed validation.
	 */
	private String mail;
	
	private Context context;
	
	/**
	 * Built with the no-argument Handler, so it runs on the thread that creates the dialog; every
	 * reply first hides the spinner and shows the buttons again so the user can retry.
	 */
	private Handler handler_net = new Handler(){
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			
			switch (msg.what) {
			case 101001:
				if(flag == flag_set ){
					//仅操作本地
					MyLocalInfo.updateMail(context, uId, mail, null, null, null);
					((MyActivity)context).showToastHandler("密保邮箱设置成功", 0);
					ProtectMailDialog.this.dismiss();
					//跳转首页面
					Intent intent = new Intent(context,EncryptActivity.class);
					context.startActivity(intent);
					
					MyLocalInfo.finishLoginsAndRegistsActivity((Activity)context);
					
					((Activity)context).finish();
				}else if(flag == flag_modify ){
					//仅操作本地
					MyLocalInfo.updateMail(context, uId, mail, null, null, null);
					((MyActivity)context).showToastHandler("密保邮箱设置成功", 0);
					ProtectMailDialog.this.dismiss();
				}
				
				break;
			case 101002:
				// For code 101002, msg.obj must be a MsgVo; its result text is what the toast
				// shows.
				String resultMsg = ((MsgVo)msg.obj).getResult();
				
				((MyActivity)context).showToastHandler(resultMsg, 0);
				break;
			case 101004:
				((MyActivity)context).showToastHandler("网络异常，请检查网络", 0);
				break;
			default:
				break;
			}
			
			
		};
	};

	public ProtectMailDialog(Context context,int flag,String uId,String title,String content,String mail) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.dialog_protect_mail);
		
		this.context = context;
		
		this.flag = flag;
		this.uId = uId;
		
		titleTv = (TextView) findViewById(R.id.dialog_titleTv);
		contentTv = (TextView) findViewById(R.id.dialog_contentTv);
		mailEt = (EditText) findViewById(R.id.mailEt);
		confirmBtn = (Button) findViewById(R.id.dialog_confirmBtn);
		cancelBtn = (Button) findViewById(R.id.dialog_cancelBtn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		titleTv.setText(title);
		contentTv.setText(content);
		
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// The text is set before the watcher is added, so a prefilled mail doesn't update the
		// confirm button's enabled state; onClick validates again anyway.
		mailEt.setText(StringUtils.isEmpty(mail)?"":mail);
		//密保邮箱输入后 自动效验
		mailEt.addTextChangedListener(new TextWatcher() {
			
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
				// Re-checks the whole trimmed text on every edit, so confirm is enabled only while
				// the text parses as an email.
				if(StringUtils.isEmail(mailEt.getText().toString().trim())){
					confirmBtn.setEnabled(true);
				}else {
					confirmBtn.setEnabled(false);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		titleTv.setText(title);
	}
	/**
	 * 设置内容
	 * @param content
	 */
	public void setContent(String content) {
		contentTv.setText(content);
	}
	
	/**
	 * 设置密保邮箱
	 */
	public void setProtectMail() {
		
		confirmBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// The trimmed field text is read again here; onClick has already stored the same value in
		// mail.
		RequestHandler.modifyUserInfo(context, handler_net, null, uId, mailEt.getText().toString().trim(), null, null, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancelBtn:
			if(flag == flag_set ){
				ProtectMailDialog.this.dismiss();
				//跳转首页面
				Intent intent = new Intent(context,EncryptActivity.class);
				context.startActivity(intent);
				
				MyLocalInfo.finishLoginsAndRegistsActivity((Activity)context);
				
				((Activity)context).finish();
			}else if(flag == flag_modify ){
				ProtectMailDialog.this.dismiss();
			}
			
			break;
		case R.id.dialog_confirmBtn:
			mail = mailEt.getText().toString().trim();
	       //效验邮箱
			if (!StringUtils.isEmail(mail)) {
				((MyActivity)context).showToast("邮箱格式错误", 0);
				break;
			}
			
	        if(flag == flag_set ){
	        	setProtectMail();
	        }else if(flag == flag_modify ){
	        	// Modify mode writes a log record with code 32 and the device IMEI before the
	        	// request goes out.
	        	LogInfoService.saveLogInfo(context, uId, 32, "", "", Utils.getIMEI(context));
	        	setProtectMail();
	        }
			break;
		}
	}
}
