/*
 * Shows a name-editing dialog with an input prefilled from the caller, a clear icon and OK/cancel
 * buttons. A TextWatcher keeps the clear icon visible only while the text has characters other
 * than spaces. It also truncates input to a weighted length of 25, where a character that takes 3
 * bytes in UTF-8 counts as 2. OK passes the trimmed text to OnSetNameDialogBtnClick.ok and cancel
 * calls cancle; both then dismiss the dialog.
 */
package com.ray.antush.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;

import java.io.UnsupportedEncodingException;

/**
 * 设置名称对话框
 */
public class SetNameDialog extends Dialog implements OnClickListener {
	private Button cancle_Btn;
	private Button ok_Btn;

	private TextView mTitleText;
	private EditText et_nickname;
	private ImageView iv_clear;
	private OnSetNameDialogBtnClick onDialogBtnClick;// 弹出窗按钮点击接口

	public SetNameDialog(Context context, String edittext) {
		// An empty title and a null hint are both empty to TextUtils.isEmpty, so the layout's own
		// title and hint stay.
		this(context, "", edittext, null);
	}

	public SetNameDialog(Context context, String title, String edittext,
			String hintText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.persionactivirty_nickname_set);

		mTitleText = (TextView) findViewById(R.id.mTitleText);
		if (!TextUtils.isEmpty(title)) {
			mTitleText.setText(title);
		}
		cancle_Btn = (Button) findViewById(R.id.cancle_Btn);
		ok_Btn = (Button) findViewById(R.id.ok_Btn);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);

		if (!TextUtils.isEmpty(hintText)) {
			et_nickname.setHint(hintText);
		}
		et_nickname.setText(edittext);
		et_nickname.setMinEms(15);
		et_nickname.setSelection(et_nickname.getText().toString().length());
		// Spaces are removed before the length check, so a prefill made only of spaces hides the
		// clear icon.
		if (et_nickname.getText().toString().replaceAll(" ", "").length() != 0)
			iv_clear.setVisibility(View.VISIBLE);
		else
			iv_clear.setVisibility(View.GONE);
		// 输入框添加监听
		et_nickname.addTextChangedListener(mInputTextWatcher);
		// The watcher is attached only after the prefill has been set, so the initial text is not
		// truncated.
		ok_Btn.setOnClickListener(this);
		cancle_Btn.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
	}

	public interface OnSetNameDialogBtnClick {
		/**
		 * 取消
		 */
		public void cancle();

		/**
		 * 确定
		 */
		public void ok(String name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			et_nickname.setText("");
			iv_clear.setVisibility(View.GONE);
			break;
		case R.id.cancle_Btn:
			onDialogBtnClick.cancle();
			dismiss();
			break;
		case R.id.ok_Btn:
			// Leading and trailing whitespace is trimmed before the name reaches the callback.
			onDialogBtnClick.ok(et_nickname.getText().toString().trim());
			dismiss();
			break;
		}
	};

	/**
	 * 设置按钮监听器
	 * 
	 * @param headPicBtnClick
	 * @return
	 */
	public SetNameDialog setNameListener(OnSetNameDialogBtnClick headPicBtnClick) {
		this.onDialogBtnClick = headPicBtnClick;
		return this;
	}

	/**
	 * onTextChanged stores the new text in temp; afterTextChanged updates the clear icon and
	 * truncates temp when it goes over the limit.
	 */
	private TextWatcher mInputTextWatcher = new TextWatcher() {
		private String temp;// 变化后的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable sc) {
			if (et_nickname.getText().toString().replaceAll(" ", "").length() != 0)
				iv_clear.setVisibility(View.VISIBLE);
			else
				iv_clear.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(temp)) {
				String newText = getLimitSubstring(temp);
				if (!TextUtils.isEmpty(newText) && !newText.equals(temp)) {
					// setText re-enters this watcher, but on that pass the text already fits, so
					// getLimitSubstring returns it unchanged and the loop stops; the cursor moves
					// to the end.
					et_nickname.setText(newText);
					et_nickname.setSelection(newText.length());
				}
			}

		}
	};

	/**
	 * 检测输入的名称长度不能超过25个字符（三字节UTF-8字符计为2个）--截取字符串
	 */
	private String getLimitSubstring(String s) {
		int orignLen = s.length();
		int resultLen = 0;
		String temp;
		for (int i = 0; i < orignLen; i++) {
			temp = s.substring(i, i + 1);
			try {
				if (temp.getBytes("utf-8").length == 3) {
					resultLen += 2;
				} else {
					resultLen++;
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 must be supported on every Java platform, so this branch does not run in
				// practice.
				e.printStackTrace();
			}
			if (resultLen > 25) {
				s = s.substring(0, i);
				break;
			}

		}
		return s;
	}
}
