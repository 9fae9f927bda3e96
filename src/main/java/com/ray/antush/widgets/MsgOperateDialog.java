/*
 * Shows a centered, untitled operation dialog for a chat message as soon as it is constructed. It
 * picks which buttons appear from the message direction, the sent status and the URL list. Callers
 * attach an OnDialogBtnClick with operateMsgListener, which returns the dialog so the call can be
 * chained. Each button tap forwards to that callback and then dismisses the dialog, so the
 * listener must be attached before the user can tap anything.
 */
package com.ray.antush.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ray.antush.R;

import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class MsgOperateDialog extends Dialog implements View.OnClickListener {

	public MsgOperateDialog(Context context,Message.MessageDirection direction,ArrayList<String> urls, Message.SentStatus status) {
		super(context);
		this.context = context;
		this.urlList = urls;
		this.status =  status;
		this.direction = direction;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.widget_msg_operate);
		getWindow().setGravity(Gravity.CENTER);
		// The dialog is already on screen when the constructor returns; setContentView runs first,
		// so the findViewById lookups below still find the buttons.
		show();
		setCanceledOnTouchOutside(true);

		Button copyBtn = (Button) findViewById(R.id.copy_Btn);
		Button delteCancel = (Button) findViewById(R.id.delete_Btn);
		Button resendBtn = (Button) findViewById(R.id.resend_Btn);
		View view3=findViewById(R.id.view3);
		View linearView=findViewById(R.id.view);

		// Received messages cannot be resent or withdrawn, so the resend button and its divider
		// view are hidden for them and shown for sent ones.
		if (Message.MessageDirection.RECEIVE == direction) {
			resendBtn.setVisibility(View.GONE);
			linearView.setVisibility(View.GONE);
		}else {
			resendBtn.setVisibility(View.VISIBLE);
			linearView.setVisibility(View.VISIBLE);
		}
		// One button serves two actions: FAILED status labels it resend, while any other status
		// labels it withdraw. The same resendOrwithdrawMsg callback fires either way, so the
		// listener must check the status itself.
		if (status == Message.SentStatus.FAILED) {
			resendBtn.setText(context.getResources().getString(R.string.mMsgOperateResend));
		}else {
			resendBtn.setText(resendBtn.getResources().getString(R.string.mMsgOperateWithdraw));
		}
		// Copy and its divider appear only when the URL list is null or empty; a single URL hides
		// them.
		if (this.urlList == null || this.urlList.size() == 0) {
			copyBtn.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
		}else {
			copyBtn.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
		}
		copyBtn.setOnClickListener(this);
		delteCancel.setOnClickListener(this);
		resendBtn.setOnClickListener(this);
	}

	public MsgOperateDialog operateMsgListener(OnDialogBtnClick onDialogBtnClick) {
		this.onDialogBtnClick = onDialogBtnClick;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.copy_Btn:
				onDialogBtnClick.copyMsg();
				dismiss();
				break;
			case R.id.delete_Btn:
				onDialogBtnClick.deleteMsg();
				dismiss();
				break;
			case R.id.resend_Btn:
				onDialogBtnClick.resendOrwithdrawMsg();
				dismiss();
				break;
			default:
				break;
		}
	}

	public interface OnDialogBtnClick {
		void copyMsg();
		void deleteMsg();
		void resendOrwithdrawMsg();
	}

	private OnDialogBtnClick onDialogBtnClick;
	private Context context;
	private ArrayList<String> urlList;
	private Message.SentStatus status;
	private Message.MessageDirection direction;
}
