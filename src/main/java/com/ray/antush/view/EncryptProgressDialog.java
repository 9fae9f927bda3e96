/*
 * A borderless, untitled progress dialog for encrypting or decrypting: the constructor inflates
 * R.layout.progress_dialog and picks which views show, then callers drive it through setProgress,
 * setMessage and setBackground. The back key and outside taps don't close it; tapping the message
 * text is the built-in way to dismiss it.
 */
package com.ray.antush.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.core.view.DonutProgress;

public class EncryptProgressDialog extends Dialog {

	
	private TextView dialog_message;
	private Button dialog_dismissBtn;
	private DonutProgress progressBar;
	private ImageView decode_lock;
	
	
	public EncryptProgressDialog(Context context, String decodeOrEncrypt,int totalCout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.progress_dialog);
		
		dialog_message = (TextView) findViewById(R.id.decode_count);
		progressBar = (DonutProgress) findViewById(R.id.donut_progress);
		decode_lock = (ImageView) findViewById(R.id.decode_lock);
		
		// Mode "1" hides the message text, which also removes the tap-to-dismiss target; any other
		// value, null included, shows both the lock icon and the message.
		if("1".equals(decodeOrEncrypt)){
			decode_lock.setVisibility(View.VISIBLE);
			dialog_message.setVisibility(View.GONE);
		}else{
			decode_lock.setVisibility(View.VISIBLE);
			dialog_message.setVisibility(View.VISIBLE);
		}
		
		this.setCanceledOnTouchOutside(false);
		/**
		 * 点击消息 关闭对话框
		 */
		dialog_message.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the back key from dismissing the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 设置锁图标，true为解锁图标
	 * @param ifEncrypt
	 */
	public void setBackground(boolean ifEncrypt){
		// The icon is set as the view's background, not its image source, so it is stretched to
		// the view's bounds.
		if(ifEncrypt){
			decode_lock.setBackgroundResource(R.drawable.icon_unlock);
		}else{
			decode_lock.setBackgroundResource(R.drawable.icon_lock);
		}
		
	}
	
	/**
	 * 设置消息
	 * @param msg
	 */
	public void setMessage(String msg) {
		dialog_message.setText(msg);
	}
	
	/**
	 * 设置进度条
	 * @param progress
	 */
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}
	
	public void hideCloseBtn(){
	}
	
}
