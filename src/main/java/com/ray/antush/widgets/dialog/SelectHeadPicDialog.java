/*
 * Offers a bottom-anchored, title-less dialog with two buttons, one to take a photo and one to
 * choose from the album. A click calls the matching method on the OnHeadPicBtnClick set through
 * setHeadPicListener and then dismisses the dialog. The listener is not set by the constructor, so
 * setHeadPicListener must be called before the user can click.
 */
package com.ray.antush.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.ray.antush.R;

/**
 * 弹出的对话框
 * 
 */
public class SelectHeadPicDialog extends Dialog implements OnClickListener {
	private Button choosefromalbum;
	private Button takepicture;
	private SelectHeadPicDialog.OnHeadPicBtnClick onDialogBtnClick;// 弹出窗按钮点击接口

	/**
	 * 弹出的对话框
	 * 
	 * @param context
	 *            activity
	 */
	public SelectHeadPicDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_setheadpicture);
		Window window = getWindow();
		// Bottom gravity anchors the window to the bottom of the screen, and the mystyle style
		// supplies its enter and exit animations.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		takepicture = (Button) findViewById(R.id.takepicture);
		choosefromalbum = (Button) findViewById(R.id.choosefromalbum);

		takepicture.setOnClickListener(this);
		choosefromalbum.setOnClickListener(this);

	}

	public interface OnHeadPicBtnClick {
		/**
		 * 从相册中选取
		 */
		public void chooseFromAlbum();

		/**
		 * 照相
		 */
		public void takePicture();
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss(), so it fires while the dialog is still showing.
		switch (v.getId()) {
		// 从相机中拍照
		case R.id.takepicture:
			onDialogBtnClick.takePicture();
			dismiss();
			break;
		// 从本地中选择照片
		case R.id.choosefromalbum:
			onDialogBtnClick.chooseFromAlbum();
			dismiss();
			break;
		}

	}


	/**
	 * 设置按钮监听器
	 * @param headPicBtnClick
	 * @return
	 */
	public SelectHeadPicDialog setHeadPicListener(OnHeadPicBtnClick headPicBtnClick){
		// Returns this so the call can be chained with show().
		this.onDialogBtnClick = headPicBtnClick;
		return this;
	}
}
