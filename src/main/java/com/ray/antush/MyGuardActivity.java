package com.ray.antush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.ray.antush.constant.Constant;
import com.ray.antush.core.residemenu.SetFragment;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.service.MyService;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.ImageUtils;
import com.ray.antush.view.ShareProgressDialog;

/**
 * Base of version B's screens for a signed-in user. Coming back to one of them (from the
 * background or another screen) asks for the gesture first when the guard in MyLocalInfo has
 * lapsed: after the Home key, MyLocalInfo.backgroundTime starts a 10-minute grace time. Also the
 * signed-in user's row (mUserInfo), the side menu's header, the friend and contact helpers and
 * the sending progress.
 */
public class MyGuardActivity extends MyActivity {

    protected UserInfo userInfo;

    /**
     * The signed-in user, read when the screen is created.
     */
    protected UserInfo mUserInfo;

    private ShareProgressDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = MyLocalInfo.getUserInfo(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!MyLocalInfo.getGestureGuard(this)) {
            Intent intent = new Intent(this, GestureLoginActivity.class);
            intent.putExtra(Constant.INTENT_FLAG, Constant.INTENT_FROM_GUARD);
            intent.putExtra(Constant.INTENT_FLAG_CLASS, getClass().getName());
            startActivity(intent);
        }
    }

    /**
     * Shows the user's head picture and name in the side menu (SetFragment).
     */
    public void initResideMenu() {
        Bitmap headBitmap = ImageUtils.getMyHeadBitmap();
        if (headBitmap != null) {
            SetFragment.headerpicture.setImageBitmap(headBitmap);
        } else if (mUserInfo.getHeadUrl() != null) {
            ImageUtils.handleHead(mUserInfo.getHeadUrl(), mUserInfo.getAaNo(), SetFragment.headerpicture);
        }
        SetFragment.name.setText(MyLocalInfo.uname);
    }

    /**
     * Asks the server how many friend requests wait; the reply (a MsgVo, its count in ext) goes
     * to callbackHandler.
     */
    public void getNewFriendCount(Handler callbackHandler) {
        RequestHandler.getNewFriendCount(this, callbackHandler, null);
    }

    /**
     * Gets a new upload token for the Qiniu bucket; RequestHandler keeps it in ConstantEnum.
     */
    public void checkQiniuToken(String bucket) {
        RequestHandler.getQiniuToken(this, handler, null, bucket, null);
    }

    /**
     * Checks which numbers of the phone book use the app, in MyService.
     */
    public void checkAddressByService() {
        Intent intent = new Intent(this, MyService.class);
        intent.putExtra(Constant.SERVICE_FLAG, Constant.SERVICE_CHECK_ADDR);
        startService(intent);
    }

    /**
     * Checks the phone book now (the user has just allowed reading it).
     */
    public void getContact(Activity activity) {
        MyService.checkAddress(activity);
    }

    /**
     * A friend the server has removed: its local row and its conversation go too.
     */
    public void deleteLinkman(String guid) {
        CtsInfoDAO.getInstance(this).deleteByGuid(MyLocalInfo.uid, guid);
        RongIMUtil.getInstance(this).removeConversation(guid);
    }

    /**
     * The sending progress: message and progress 0-100 show it; a progress above 100 closes it.
     */
    public synchronized void showShareEncryptDialog(String message, int progress) {
        if (shareDialog == null) {
            shareDialog = new ShareProgressDialog(this, message, progress);
        }
        shareDialog.setMessage(message);
        if (progress > 100) {
            shareDialog.dismiss();
            shareDialog = null;
        } else {
            shareDialog.setProgress(progress);
            if (!shareDialog.isShowing()) {
                shareDialog.show();
            }
        }
    }

    public synchronized void dismissShareEncryptDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }
}
