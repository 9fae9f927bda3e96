/*
 * A private chat screen bound to one fixed contact, Constants.TARGET_ID_ANTUSHENG, built on
 * BaseChatActivity. setUpData sets the private conversation type, runs the base setup and then
 * loads that contact's CtsInfo from the local DAO. obtainMessage reads the stored record for every
 * outgoing message, so setUpData must run before anything is sent. Several base hooks are empty
 * here, so on this screen they do nothing: group receipts, withdrawn messages, head images,
 * contact detail, the image plugin and conversation insertion.
 */
package com.ray.antush.im.model;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.LocationTracker;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.im.BaseChatActivity;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.model.CtsInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 安图生小助手聊天界面
 */
public class AtsHelperActivity extends BaseChatActivity
{
    
    private CtsInfo user;
    
    @Override
    protected void setUpView()
    {
        super.setUpView();
    }
    
    @Override
    protected void setUpData()
    {
        // Set before super.setUpData() so that the base setup already sees the private type.
        conversationType = Conversation.ConversationType.PRIVATE;
        super.setUpData();
        user = CtsInfoDAO.getInstance().queryByGuid(Constants.TARGET_ID_ANTUSHENG);
        recyclerView.setRefreshing();
    }
    
    @Override
    protected void isInsertConversation()
    {
        
    }
    
    @Override
    protected void setUpTitle(int titleResId)
    {
        // The title is a fixed string, and titleResId is ignored.
        toolbar_title.setText("安图生小助手");
    }
    
    @Override
    protected void setUpMenu(int menuId)
    {
        // The menuId passed in is ignored, so this screen always gets the private chat menu.
        super.setUpMenu(R.menu.menu_private_chat);
    }
    
    @Override
    protected Message obtainMessage(String targetId, String content, String extra, int encryptFlag)
    {
        RongManager.getInstance();
        // Sender name and head URL come from the contact record loaded in setUpData, and the
        // current location comes from LocationTracker.
        return RongManager.obtainMessage(targetId,
                                         content,
                                         extra,
                                         encryptFlag,
                                         user.getUserName(),
                                         user.getHeadUrl(),
                                         LocationTracker.getInstance().getLocation());
    }
    
    @Override
    protected void showGroupRecMsg(String data, String name, Button mEncryptLeftItemWithdrawBtn,
                                   TextView mEncryptLeftItemMsgTimeTv, String sendUserId)
    {
        
    }
    
    @Override
    protected void showWithdrawMsg(String name, Button mEncryptLeftItemWithdrawBtn,
                                   TextView mEncryptLeftItemContentTv, ImageView mEncryptLeftItemHeadImg,
                                   String sendUserId)
    {
        
    }
    
    @Override
    protected void showHeadImg(String senderHeadUrl, String senderUserId, ImageView img)
    {
        
    }
    
    @Override
    protected void checkLinkManDeatil(String guid)
    {
        
    }
    
    @Override
    public void onImgPluginClicked()
    {
        
    }
}
