/*
 * An untitled confirmation dialog on a transparent window background, with cancel and OK buttons.
 * Each button calls the matching method of the onSetUpdataDialog listener and then dismisses the
 * dialog. The listener is attached through setNameListener, which returns the dialog so calls can
 * be chained.
 */
package com.ray.antush.album;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ray.antush.R;

public class SetAlbumDeleteDialog extends Dialog implements View.OnClickListener {

	private Button cancle_btn;

	private Button ok_btn;

	private TextView prompt_tv;

	private TextView dialog_album_title_tv;

	private onSetUpdataDialog mOnSetUpdataDialog;

	public SetAlbumDeleteDialog(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_album_delete);
		setUpView();
	}

	private void setUpView() {

		cancle_btn = (Button) findViewById(R.id.cancle_btn);

		ok_btn = (Button) findViewById(R.id.ok_btn);

		prompt_tv = (TextView) findViewById(R.id.prompt_tv);
		dialog_album_title_tv = (TextView) findViewById(R.id.dialog_album_title_tv);

		cancle_btn.setOnClickListener(this);

		ok_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_btn:
			// The listener has to be set with setNameListener before a button is tapped; there is
			// no null check here.
			mOnSetUpdataDialog.cancle();
			dismiss();
			break;
		case R.id.ok_btn:
			mOnSetUpdataDialog.ok();
			dismiss();
			break;
		}
	}

	/**
	 * Returns this so the call can be chained, for example straight into show().
	 */
	public SetAlbumDeleteDialog setNameListener(onSetUpdataDialog mUpdataDialog) {
		this.mOnSetUpdataDialog = mUpdataDialog;
		return this;
	}

	public interface onSetUpdataDialog {
		public void ok();

		public void cancle();
	}
}
