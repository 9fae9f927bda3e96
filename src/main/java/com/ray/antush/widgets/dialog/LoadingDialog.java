/*
 * Shows a title-less, transparent dialog holding the dialog_loading layout. Its key handling
 * swallows the back key, so the user cannot close it that way and the caller has to dismiss it.
 */
package com.ray.antush.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.ray.antush.R;

public class LoadingDialog extends Dialog {
	private Context mContext;

	public LoadingDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_loading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super stops the back key from cancelling the dialog.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
