/*
 * Shows a title-less dialog with a transparent background, built from the dialog_common layout,
 * with a title, a content area and confirm and cancel buttons. The content string picks the mode.
 * The first literal hides the checklist layout and turns the content purple. The second hides the
 * content and shows four toggle TextViews whose checked state lives in isCheckedMap. Any other
 * string is shown as the content text. Confirm and cancel call the OnDialogBtnClick callback and
 * then dismiss(), which fires the dismiss listener at most once. The back key is swallowed.
 */
package com.ray.antush.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.antush.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹出的对话框
 * 
 */
public class CommonDialog extends Dialog implements OnClickListener {
	private Button confirmBtn;// 确定按钮
	private Button cancelBtn;// 取消按钮
	private TextView contentTv;// 提示内容
	private TextView titleTv;// 显示标题
	private OnDialogBtnClick onDialogBtnClick;// 弹出窗按钮点击接口
	private OnDialogDismissListener onDialogDismissListener;// 对话框关闭监听
	private Context context;
	private TextView av_tv;
	private TextView sensitive_tv;
	TextView disterb_tv;
	private TextView illegal_tv;
	private LinearLayout disterb_layout;
	/**
	 * Maps each toggle TextView to its checked flag; changMode reads and flips it, and the
	 * constructor seeds it with false only in the second-literal mode.
	 */
	Map<TextView, Boolean> isCheckedMap = new HashMap<TextView, Boolean>();

	/**
	 * 退出对话框弹出窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            提示内容
	 * @param onDialogBtnClick
	 *            弹出窗按钮点击接口
	 */
	public CommonDialog(Context context, String title, String content,
			OnDialogBtnClick onDialogBtnClick) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_common);
		titleTv = (TextView) findViewById(R.id.dialog_titleTv);
		contentTv = (TextView) findViewById(R.id.dialog_contentTv);
		confirmBtn = (Button) findViewById(R.id.dialog_confirmBtn);
		cancelBtn = (Button) findViewById(R.id.dialog_cancelBtn);
		disterb_layout = (LinearLayout) findViewById(R.id.disterb_layout);
		disterb_tv = (TextView) findViewById(R.id.disterb_tv);
		av_tv = (TextView) findViewById(R.id.av_tv);
		sensitive_tv = (TextView) findViewById(R.id.sensitive_tv);
		illegal_tv = (TextView) findViewById(R.id.illegal_tv);
		titleTv.setText(title);
		// In this branch the content text itself is not set; only its colour changes, and the
		// checklist layout is hidden.
		if (content.equals("不再提示")) {
			disterb_layout.setVisibility(View.GONE);
			contentTv.setTextColor(context.getResources().getColor(
					R.color.purple));
		} else if (content.equals("骚扰消息")) {
			isCheckedMap.put(disterb_tv, false);
			isCheckedMap.put(av_tv, false);
			isCheckedMap.put(sensitive_tv, false);
			isCheckedMap.put(illegal_tv, false);
			contentTv.setVisibility(View.GONE);
			disterb_layout.setVisibility(View.VISIBLE);
		} else {
			contentTv.setText(content);
		}

		// onClick calls this callback for the confirm and cancel buttons.
		setOnDialogBtnClick(onDialogBtnClick);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		disterb_tv.setOnClickListener(this);
		av_tv.setOnClickListener(this);
		sensitive_tv.setOnClickListener(this);
		illegal_tv.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super skips the default back handling, so the back
			// key does not close the dialog; all other keys fall through.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {
		if (onDialogDismissListener != null) {
			onDialogDismissListener.dialogDismissListener();
		}
		onDialogDismissListener = null;
		super.dismiss();
	}

	/**
	 * 设置取消按钮文字
	 * 
	 * @param cancelBtnText
	 *            取消按钮文字
	 * @return
	 */
	public CommonDialog setLeftButton(String cancelBtnText) {
		cancelBtn.setText(cancelBtnText);
		return this;
	}

	/**
	 * 设置确定按钮文字
	 * 
	 * @param confirmBtnText
	 *            确定按钮文字
	 * @return
	 */
	public CommonDialog setRightButton(String confirmBtnText) {
		confirmBtn.setText(confirmBtnText);
		return this;
	}

	public CommonDialog setonDialogDismissListener(
			OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		titleTv.setText(title);
	}

	/**
	 * 设置接口
	 * 
	 * @param onDialogBtnClick
	 *            接口
	 */
	public void setOnDialogBtnClick(OnDialogBtnClick onDialogBtnClick) {
		this.onDialogBtnClick = onDialogBtnClick;
	}

	public interface OnDialogBtnClick {
		public void confirmClick();

		public void cancelClick();
	}

	public interface OnDialogDismissListener {
		public void dialogDismissListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disterb_tv:
			changMode(disterb_tv);
			break;
		case R.id.av_tv:
			changMode(av_tv);
			break;
		case R.id.sensitive_tv:
			changMode(sensitive_tv);
			break;
		case R.id.illegal_tv:
			changMode(illegal_tv);
			break;
		case R.id.dialog_cancelBtn:
			onDialogBtnClick.cancelClick();
			dismiss();
			break;
		case R.id.dialog_confirmBtn:
			onDialogBtnClick.confirmClick();
			dismiss();
			break;
		}

	}

	/**
	 * Flips the stored flag. When checked, the sex_choose drawable is shown as the right-hand
	 * compound drawable; when unchecked, all compound drawables are cleared.
	 */
	private void changMode(TextView view) {
		if (isCheckedMap.get(view)) {
			isCheckedMap.put(view, false);
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {

			isCheckedMap.put(view, true);
			view.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					context.getResources()
							.getDrawable(R.drawable.sex_choose),
					null);

		}
	}
}
