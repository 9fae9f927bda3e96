package com.ray.antush.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ray.antush.R;

/**
 * The chat screen's drop-down menu: contact data (linkmdata_Btn), clear the chat
 * (removeallnotes_Btn) and report (callpolice_Btn); each button goes to the given click
 * listener. A touch outside closes it.
 */
public class PopuwindowDialog extends PopupWindow {

    public PopuwindowDialog(Context context, View.OnClickListener onClickListener, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.b_popuwindow_dialog, null), width, height);
        View view = getContentView();
        view.findViewById(R.id.linkmdata_Btn).setOnClickListener(onClickListener);
        view.findViewById(R.id.removeallnotes_Btn).setOnClickListener(onClickListener);
        view.findViewById(R.id.callpolice_Btn).setOnClickListener(onClickListener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
