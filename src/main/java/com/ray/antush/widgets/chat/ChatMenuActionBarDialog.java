/*
 * Shows a chat menu popup as soon as it is constructed, anchored below the given ImageView at the
 * given width and height, with a transparent background and the AnimTools animation. For group
 * conversations the contact-data button gets the groupdata icon and the mChatLinkmanData label;
 * other types get the chat_linkmandata icon and keep the layout's label. Taps on the three buttons
 * go through the inner OnClickLintener to the ActionBarBtnClick attached with
 * actionBarListListener. That method returns the popup for chaining and must run before the user
 * taps anything.
 */
package com.ray.antush.widgets.chat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ray.antush.R;
import com.ray.core.util.DigitUtil;

import io.rong.imlib.model.Conversation;

public class ChatMenuActionBarDialog extends PopupWindow {

    private Activity activity;
    private  OnClickLintener onClickLintener;
    private View mainView;
    private Button mChatRemoveallnotesBtn;
    private Button mChatCallpoliceBtn;
    private Button mChatLinkmdataBtn;
    private String targetId;
    private Conversation.ConversationType conversationType = null;
    public ChatMenuActionBarDialog(Activity activity, ImageView view, int width, int height, String targetId,final Conversation.ConversationType type){
        super(activity);
        this.activity = activity;
        this.targetId = targetId;
        this.conversationType = type;
        onClickLintener  = new OnClickLintener();
        mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_menu_actionbar, null);

        mChatRemoveallnotesBtn = (Button) mainView.findViewById(R.id.mChatRemoveallnotesBtn);
        mChatCallpoliceBtn = (Button) mainView.findViewById(R.id.mChatCallpoliceBtn);
        mChatLinkmdataBtn = (Button) mainView.findViewById(R.id.mChatLinkmdataBtn);
        if (Conversation.ConversationType.GROUP.equals(type)) {
            mChatLinkmdataBtn.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.groupdata), null, null, null);
            mChatLinkmdataBtn.setText(activity.getResources().getString(R.string.mChatLinkmanData));
        }else {
            mChatLinkmdataBtn.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.chat_linkmandata), null, null, null);
        }
        if(onClickLintener != null){
            mChatRemoveallnotesBtn.setOnClickListener(onClickLintener);
            mChatCallpoliceBtn.setOnClickListener(onClickLintener);
            mChatLinkmdataBtn.setOnClickListener(onClickLintener);
        }
        setContentView(mainView);
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.AnimTools);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        // The popup is already visible when actionBarListListener is chained onto the new
        // instance. The vertical offset is DigitUtil.dip2px applied to 30.
        showAsDropDown(view,0,DigitUtil.dip2px(activity,30.0F)) ;
        update();

    }
    class OnClickLintener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The contact-data and clear-history buttons dismiss the popup before calling back.
            // The third button calls disTerb first and then dismisses.
            switch (v.getId()){

                case R.id.mChatLinkmdataBtn:
                    dismiss();
                    onDialogBtnClick.checkLinkmanDat();
                    break;

                case R.id.mChatRemoveallnotesBtn:
                    dismiss();
                   onDialogBtnClick.emptyData();
                    break;
                case R.id.mChatCallpoliceBtn:
                    onDialogBtnClick.disTerb();
                    dismiss();
                    break;

            }
        }
    }

    private void disterb() {//消息免打扰

    }

    /**
     * Callbacks the menu forwards its buttons to: checkLinkmanDat, emptyData and disTerb.
     */
    public interface ActionBarBtnClick {
        void disTerb();
        void addBlackList();
        void checkLinkmanDat();
        void emptyData();
    }

    public ChatMenuActionBarDialog actionBarListListener(ActionBarBtnClick onDialogBtnClick) {
        this.onDialogBtnClick = onDialogBtnClick;
        return this;
    }


    private ActionBarBtnClick onDialogBtnClick;

}
