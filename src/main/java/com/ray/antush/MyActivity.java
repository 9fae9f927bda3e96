package com.ray.antush;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.constant.Constant;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.view.CommonDialog;
import com.ray.antush.core.view.CommonProgressDialog;
import com.ray.antush.core.view.SendFailDialog;
import com.ray.antush.login.GuidActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.service.MyService;
import com.ray.antush.ui.ThirdPartyBindActivity;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.Utils;
import com.ray.core.component.MyActivityManager;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;

import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;

/**
 * Base of version B's screens: the title bar (setBaseContentView), toasts, the waiting and
 * confirm dialogs, the IM connection (through RongIMUtil), the push and social sign-in set-up,
 * the contacts service and leaving the app. Every open screen is kept in MyActivityManager.
 */
public class MyActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The count of added friends last seen; the friend screens compare it with the stored one.
     */
    public static int addFriendNumber = 0;

    protected Context context;

    protected Handler handler = new Handler();

    protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Tells how a share to WeChat or QQ ended.
     */
    protected SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            if (eCode == 200) {
                showToast("分享成功", Toast.LENGTH_SHORT);
            } else {
                showToast("分享失败", Toast.LENGTH_SHORT);
            }
        }
    };

    private RelativeLayout titialbar;
    private ImageView leftBtn;
    private TextView titleText;
    private Button rightBtn;
    private ImageView personalBtn;

    private Dialog progressDialog;

    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MyActivityManager.getAppManager().addActivity(this);
        // A version B screen started by the system is a start of the app, as WelcomeActivity is
        if (AppStatusTracker.getInstance().getAppStatus() == AppStatusTracker.STATUS_PROTECT) {
            AppStatusTracker.getInstance().setAppStatus(AppStatusTracker.STATUS_START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityManager.getAppManager().removeActivity(this);
    }

    /**
     * Shows the layout under the title bar: a back button on the left (it finishes the screen),
     * the title, and on the right a text button and the details button, hidden until a screen
     * shows one.
     */
    public void setBaseContentView(int layoutResID) {
        super.setContentView(R.layout.activity_my_base);
        titialbar = (RelativeLayout) findViewById(R.id.titialbar);
        leftBtn = (ImageView) findViewById(R.id.leftBtn);
        titleText = (TextView) findViewById(R.id.titleText);
        rightBtn = (Button) findViewById(R.id.rightBtn);
        personalBtn = (ImageView) findViewById(R.id.personalBtn);
        leftBtn.setOnClickListener(this);
        FrameLayout content = (FrameLayout) findViewById(R.id.base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public RelativeLayout gettitialbar() {
        return titialbar;
    }

    public ImageView getLeftBtn() {
        return leftBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    /**
     * The chat's button for the friend's details, in the right corner; hidden until shown.
     */
    public ImageView getpersonalBtn() {
        return personalBtn;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftBtn) {
            finish();
        }
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /**
     * Shows the toast from the main thread's queue.
     */
    public void showToastHandler(final String msg, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(msg, duration);
            }
        });
    }

    public void showToastForSubThread(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg, duration);
            }
        });
    }

    /**
     * A new waiting dialog for one request: RequestHandler shows it while the request runs and
     * dismisses it with the reply.
     */
    public Dialog showProgressDialog() {
        progressDialog = new CommonProgressDialog(this);
        return progressDialog;
    }

    public void dimissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public CommonDialog showConfirmDialog(String title, String content, CommonDialog.OnDialogBtnClick onDialogBtnClick) {
        CommonDialog dialog = new CommonDialog(this, title, content, onDialogBtnClick);
        dialog.show();
        return dialog;
    }

    /**
     * A one-button notice; with a blank txt the heading is the send-failure one.
     */
    public SendFailDialog sendFailDialog(String text, String txt, SendFailDialog.OnFailDialogBtnClick onDialogBtnClick) {
        SendFailDialog dialog = new SendFailDialog(this, text, txt, onDialogBtnClick);
        dialog.show();
        return dialog;
    }

    public static boolean isConnectingToInternet(Context context) {
        return Utils.getNetwork(context);
    }

    /**
     * Back on a main screen: the first press only says how to leave, a second one within 1.5 s
     * leaves.
     */
    public boolean checkIsLogout() {
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 1500L) {
            return true;
        }
        lastBackTime = now;
        showToast(getString(R.string.mExitAppTips), Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * Leaves the app: every version B screen is closed.
     */
    public void logout() {
        Constant.isExit = true;
        MyActivityManager.getAppManager().finishAllActivity();
    }

    public void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void gotoWelcome() {
        startActivity(new Intent(this, GuidActivity.class));
        finish();
    }

    /**
     * Registers the device for push. The push stand-in hands out no token, so the sign-in
     * requests send MyLocalInfo.xg_token's default.
     */
    public void initXg() {
        XGPushManager.registerPush(getApplicationContext());
    }

    /**
     * Makes the app's folders and gets the signed-in user's certificate from the server;
     * RequestHandler keeps it and opens the file encryption with it.
     */
    public void initSystem() {
        FileUtils.initDir();
        RequestHandler.getUserCert(context, null, null, MyLocalInfo.uid);
    }

    /**
     * What a main screen needs once it is up: the file encryption and the IM connection. Runs
     * off the main thread.
     */
    public void initLaunchData() {
        initSystem();
        initRongyun();
    }

    /**
     * Registers the QQ and WeChat handlers for sign-in and sharing.
     */
    public void initSocialSDK() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, Constant.QQ_APP_ID, Constant.QQ_APP_SECRET);
        qqSsoHandler.addToSocialSDK();
        UMWXHandler wxHandler = new UMWXHandler(this, Constant.WX_APP_ID, Constant.WX_APP_SECRET);
        wxHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qqSsoHandler);
    }

    /**
     * Signs in through WeChat (1) or QQ (2) and binds a phone (ThirdPartyBindActivity).
     */
    public void loginForOther(int way) {
        Intent intent = new Intent(this, ThirdPartyBindActivity.class);
        intent.putExtra(Constant.intent_extra_optway, way);
        startActivity(intent);
    }

    public void initRongyun() {
        RongIMUtil.getInstance(this).initRongyun();
    }

    public void connectRongyun() {
        RongIMUtil.getInstance(this).connectRongyun();
    }

    public void reconnectRm() {
        RongIMUtil.getInstance(this).reconnectRm();
    }

    public void disconnect() {
        RongIMUtil.getInstance(this).disconnect();
    }

    public void removeBlacklist(String targetId) {
        RongIMUtil.getInstance(this).removeBlacklist(targetId);
    }

    public RongIMClient.Message insertMessage(String targetId, String senderId, RongIMClient.MessageContent content) {
        return RongIMUtil.getInstance(this).insertMessage(targetId, senderId, content);
    }

    public boolean deleteMessage(int messageId) {
        return RongIMUtil.getInstance(this).deleteMessage(messageId);
    }

    public boolean deleteMessage(RongIMClient.Message message) {
        return RongIMUtil.getInstance(this).deleteMessage(message);
    }

    public boolean deleteMessage(int messageId, ArrayList<String> urls) {
        return RongIMUtil.getInstance(this).deleteMessage(messageId, urls);
    }

    public boolean undoMessage(int messageId, ArrayList<String> urls) {
        return RongIMUtil.getInstance(this).undoMessage(messageId, urls);
    }

    public void sendReviceMsg(String data, String targetId, RongIMUtil.RecMsgType cnType) {
        RongIMUtil.getInstance(this).sendReviceMsg(data, targetId, cnType);
    }

    public void sendReviceMsg(CommandNotificationMessage noticeMsg, String targetId) {
        RongIMUtil.getInstance(this).sendReviceMsg(noticeMsg, targetId);
    }

    /**
     * Loads the contacts from the server into the local table, in MyService; isNew as the server
     * takes it.
     */
    public void loadLinkmanByService(int isNew) {
        Intent intent = new Intent(this, MyService.class);
        intent.putExtra(Constant.SERVICE_FLAG, Constant.SERVICE_CHECK_LINKMAN);
        intent.putExtra(Constant.EXTRA_IS_NEW, isNew);
        startService(intent);
    }
}
