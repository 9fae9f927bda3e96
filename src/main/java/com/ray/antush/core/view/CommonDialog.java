/*
 * Shows a title-less dialog from the dialog_common layout, with a title, a CheckBox that holds the
 * content text, and confirm and cancel buttons. A click on either button calls the matching
 * OnDialogBtnClick method and then dismiss. dismiss fires the optional dismiss listener and clears
 * it before closing. The back key skips Dialog's default handling, so closing is left to the
 * buttons or to direct dismiss calls. The setters that return the dialog can be chained after
 * construction.
 */
package com.ray.antush.core.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ray.antush.R;

public class CommonDialog extends Dialog implements View.OnClickListener
{
    private TextView titleTv;

    private CheckBox contentTv;

    private Button confirmBtn;

    private Button cancelBtn;

    private OnDialogDismissListener onDialogDismissListener;

    private OnDialogBtnClick onDialogBtnClick;

    public interface OnDialogBtnClick
    {
        void confirmClick();

        void cancelClick();
    }

    /**
     * 按钮监听
     * 
     * @param onDialogBtnClick
     */
    public void setOnDialogBtnClick(OnDialogBtnClick onDialogBtnClick)
    {
        this.onDialogBtnClick = onDialogBtnClick;
    }

    public interface OnDialogDismissListener
    {
        void dialogDismissListener();
    }

    public CommonDialog(Context context, String title, String content, OnDialogBtnClick onDialogBtnClick)
    {
        super(context);
        // The no-title feature has to be requested before setContentView below, because Dialog
        // throws once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.dialog_common);
        titleTv = (TextView) this.findViewById(R.id.dialog_titleTv);
        contentTv = (CheckBox) this.findViewById(R.id.dialog_contentTv);
        confirmBtn = (Button) this.findViewById(R.id.dialog_confirmBtn);
        cancelBtn = (Button) this.findViewById(R.id.dialog_cancelBtn);
        titleTv.setText(title);
        contentTv.setText(content);
        // content must be non-null here, since equals is called on it. Only this exact literal
        // turns on the checked state, the purple text colour and the left checkbox drawable.
        if (content.equals("不再提示"))
        {
            contentTv.setChecked(true);
            contentTv.setTextColor(context.getResources().getColor(R.color.purple));
            contentTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.prompt_message_checkbox),
                    null, null, null);
        }

        setOnDialogBtnClick(onDialogBtnClick);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false for back without calling super skips Dialog's own back handling, so back
        // does not cancel the dialog. Every other key goes to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void dismiss()
    {
        // The listener fires at most once per setting, because it is cleared before super.dismiss.
        // A later dismiss call does not run it again.
        if (onDialogDismissListener != null)
        {
            onDialogDismissListener.dialogDismissListener();
        }
        onDialogDismissListener = null;
        super.dismiss();
    }

    public CommonDialog setLeftButton(String text)
    {
        cancelBtn.setText(text);

        return this;
    }

    public CommonDialog setRightButton(String text)
    {
        confirmBtn.setText(text);

        return this;
    }

    public CommonDialog setonDialogDismissListener(OnDialogDismissListener onDialogDismissListener)
    {
        this.onDialogDismissListener = onDialogDismissListener;

        return this;
    }

    public void setTitle(String title)
    {
        titleTv.setText(title);
    }

    public void setContent(String content)
    {
        contentTv.setText(content);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_confirmBtn:
                // onDialogBtnClick must be set before any click, since it is called without a null
                // check. The callback runs before dismiss, while the dialog is still showing.
                onDialogBtnClick.confirmClick();
                dismiss();
                break;
            case R.id.dialog_cancelBtn:
                onDialogBtnClick.cancelClick();
                dismiss();
                break;
            default:
                break;
        }
    }

}
