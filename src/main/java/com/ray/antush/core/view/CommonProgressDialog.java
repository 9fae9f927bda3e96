package com.ray.antush.core.view;

import android.content.Context;

import com.ray.antush.widgets.dialog.LoadingDialog;

/**
 * Version B's waiting dialog: the app's loading dialog (untitled, Back does not close it).
 */
public class CommonProgressDialog extends LoadingDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
