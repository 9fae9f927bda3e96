/*
 * A borderless progress dialog for sharing, built on R.layout.share_progress_dialog; callers
 * update it with setProgress and setMessage. The back key and outside taps don't close it, while
 * tapping the message text dismisses it.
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

public class ShareProgressDialog extends Dialog {

	
	private TextView dialog_message;
	private Button dialog_dismissBtn;
	private DonutProgress progressBar;
	private ImageView decode_lock;
	
	
	public ShareProgressDialog(Context context, String decodeOrEncrypt,int totalCout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.share_progress_dialog);
		
		dialog_message = (TextView) findViewById(R.id.decode_count);
		progressBar = (DonutProgress) findViewById(R.id.donut_progress);
		decode_lock = (ImageView) findViewById(R.id.decode_lock);
		
		// Mode "1" shows only the lock icon and drops the message, which is also the dismiss
		// target; any other value, null included, shows only the message.
		if("1".equals(decodeOrEncrypt)){
			decode_lock.setVisibility(View.VISIBLE);
			dialog_message.setVisibility(View.GONE);
		}else{
			decode_lock.setVisibility(View.GONE);
			dialog_message.setVisibility(View.VISIBLE);
		}
		
		this.setCanceledOnTouchOutside(false);
		
		/**
		 * 点击消息，关闭对话框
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
		// Skipping super for the back key stops the dialog from being dismissed by it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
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
		// Forwards the value straight to the DonutProgress with no clamping done here.
		progressBar.setProgress(progress);
	}
	
	public void hideCloseBtn(){
	}
	
}
