/*
 * Shows a title-less one-button notice from the sendfaile_dialog layout. The constructor puts text
 * in the tv view and txt in dialog_titleTv. When txt is blank, it uses the sendfail string
 * resource and a different button label instead. Pressing the button calls
 * OnFailDialogBtnClick.cancelClick and then dismiss. The back key skips Dialog's default handling,
 * as in CommonDialog.
 */
package com.ray.antush.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.core.util.StringUtils;

public class SendFailDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Button knowBtn;

	private TextView dialog_titleTv;

	private RelativeLayout relate;

	private TextView title;

	private CommonDialog.OnDialogDismissListener onDialogDismissListener;

	private OnFailDialogBtnClick onDialogBtnClick;

	public interface OnFailDialogBtnClick {
		void cancelClick();
	}

	public void setOnDialogBtnClick(OnFailDialogBtnClick onDialogBtnClick) {
		this.onDialogBtnClick = onDialogBtnClick;
	}

	public SendFailDialog(Context context, String text, String txt,
			OnFailDialogBtnClick onDialogBtnClick) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.setContentView(R.layout.sendfaile_dialog);

		knowBtn = (Button) this.findViewById(R.id.know_Btn);
		title = (TextView) this.findViewById(R.id.tv);
		dialog_titleTv = (TextView) this.findViewById(R.id.dialog_titleTv);
		relate = (RelativeLayout) findViewById(R.id.relate);
		title.setText(text);
		// The button label depends on whether txt is blank; button(...) can replace it afterwards.
		if (StringUtils.isBlank(txt)) {
			dialog_titleTv.setText(context.getResources().getString(
					R.string.sendfail));
			knowBtn.setText("确定");
		} else {
			dialog_titleTv.setText(txt);
			knowBtn.setText("我知道了");
		}
		setOnDialogBtnClick(onDialogBtnClick);
		knowBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns false without reaching super, so it does not cancel the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void dismiss() {

		if (onDialogDismissListener != null) {
			onDialogDismissListener.dialogDismissListener();
		}
		onDialogDismissListener = null;
		super.dismiss();
	}

	public SendFailDialog button(String text) {
		knowBtn.setText(text);
		return this;
	}

	public SendFailDialog title(String text) {
		title.setText(text);
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.know_Btn:
			// onDialogBtnClick must be non-null here, since it is called without a check before
			// dismiss.
			onDialogBtnClick.cancelClick();
			dismiss();
			break;
		default:
			break;
		}

	}

}
