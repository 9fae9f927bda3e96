/*
 * Splash screen that waits one second and then routes the user. The delayed handler message reads
 * the saved user. With no user or no gesture password, it opens GuidActivity after an app version
 * increase and LoginActivity otherwise; with both, it caches the user and opens
 * GestureLoginActivity. A key_home_action extra of 3 skips resetting AppStatusTracker, and if the
 * tracker's status is 1 it jumps straight to HomeActivity.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.User;
import com.ray.core.util.GsonUtil;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.Utils;

/**
 * 欢迎启动屏界面
 */
public class WelcomeActivity extends BaseActivity {


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            User user = GsonUtil.toObject(PrefInfoUtil.getUserInfo(WelcomeActivity.this), User.class);

            if ((null == user ||
                    TextUtils.isEmpty(user.getGesturePwd()))) {

                final int oldCode = PrefInfoUtil.getVersionsCode(getApplicationContext());
                final int newCode = Utils.getAppVersionCode(getApplicationContext());
                // A version code higher than the stored one is saved first, so the guide shows
                // once per new version code.
                if (newCode > oldCode) {
                    PrefInfoUtil.setVersionsCode(getApplicationContext(), newCode);
                    //首次安装后进入向导页
                    Constants.isFirt = false;
                    startActivity(new Intent(WelcomeActivity.this, GuidActivity.class));
                } else {
                    //否则进入登陆页
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
            } else {
                MyPubCache.getInstance().setCurrentUser(user);
                //跳转到手势密码登录界面
                Intent intent = new Intent(WelcomeActivity.this, GestureLoginActivity.class);
                intent.putExtra("intent_flag", 1);
                startActivity(intent);
            }
            // The splash finishes in every branch, so going back never returns to it.
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. Unless the activity arrives with action 3, the tracker is
        // created if needed and its status is set to 0.
        if (getIntent().getIntExtra("key_home_action", -1) != 3) {
            if (AppStatusTracker.getInstance() == null) {
                AppStatusTracker.init(getApplication());
            }
            AppStatusTracker.getInstance().setAppStatus(0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wel);
    }

    @Override
    protected void setUpData() {
        if (getIntent().getIntExtra("key_home_action", -1) != 3) {
            // The 1000 ms delay keeps the splash visible before handleMessage routes the user.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else if (AppStatusTracker.getInstance().getAppStatus() == 1) {
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            intent.putExtra("key_home_action", 3);
            startActivity(intent);
            finish();
        } else {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void setUpView() {
        findViewById(R.id.section_label);
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops a splash closed within that second from still starting
        // another screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
