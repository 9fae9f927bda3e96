/*
 * Shows an untitled loading dialog with a transparent background, a progress bar and a message
 * text, all from its constructor. The message can be changed through setMessage or the public
 * dialog_message field. Touches outside the dialog and the back key do not close it; tapping the
 * message text dismisses it.
 */
package com.ray.antush.widgets.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ray.antush.R;

public class SendImageLoading extends Dialog{

    public TextView dialog_message;
    private ProgressBar progressBar;

    public SendImageLoading(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_send_iamge_loading);
        dialog_message = (TextView) findViewById(R.id.decode_count);
        progressBar = (ProgressBar) findViewById(R.id.donut_progress);
        dialog_message.setVisibility(View.VISIBLE);
        show();
        setCanceledOnTouchOutside(false);
        dialog_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for back without calling super keeps Dialog from tracking the press, so
        // the key-up never cancels the dialog. All other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMessage(String message) {
        dialog_message.setText(message);
    }
}
