/*
 * Builds a focusable popup from the up-slide cancel-send layout and sizes it from the screen
 * dimensions in Constants. It closes on outside touches and has a ColorDrawable background. The
 * constructor does not show it; callers position and show it.
 */
package com.ray.antush.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;

public class UpSliedCancelSendPopuwindow extends PopupWindow {

	public UpSliedCancelSendPopuwindow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载popupWindow的布局文件
		setContentView(inflater.inflate(R.layout.popuwindow_upslidel_cancel_send, null));
		// The screen constants are read here, at construction, so they must already hold the
		// screen size.
		setWidth(Constants.SCREEWIDTH - 180);
		setHeight(Constants.SCREENHEIGTH - 320);
		setFocusable(true);
		// 设置点击之外其它地方 popuwindow 消失
		setOutsideTouchable(true);
		update();
		// 实例化一个 ColorDrawable 当成背景
		ColorDrawable dw = new ColorDrawable(0x00100000);
		// 设置 popuwindow 的背景图
		setBackgroundDrawable(dw);
	}

}
