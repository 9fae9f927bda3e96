/*
 * Lets the user change the gesture password in two stages driven by onComplete. First, the drawn
 * pattern must match the MD5 hash stored on the cached user. Then a new pattern is drawn twice;
 * when both drawings match, its hash is stored on the user and persisted through PrefInfoUtil, and
 * the screen closes.
 */
package com.ray.antush.profile;

import android.text.TextUtils;

import com.ray.antush.R;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.login.BaseGestureActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.Utils;

/**
 * 描述：手势密码模块
 */
public class ModifyGestureActivity extends BaseGestureActivity {
    /**
     * Stays 0 while the old pattern is unverified; it becomes 1 on a match, after which every
     * input goes to the new-pattern stage.
     */
    private int mInputCount = 0;
    private int mErrorCount = 0;
    private String firstPwd;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_modify_gesture, R.string.mVerifyGestureTitle, 1);
    }

    @Override
    protected void setUpData() {
    }

    @Override
    protected void setUpView() {
        super.setUpView();
    }

    @Override
    protected void checkIfNeedVerifyGesture() {
    }

    @Override
    public void onComplete(String password) {
        mErrorText.setText("");
        if (mInputCount == 0) {
            if (Utils.md5(password).equals(MyPubCache.getInstance().getUser().getGesturePwd())) {
                mInputCount++;
                setUpTitle(R.string.mModifyGestureTitle);
                mHintText.setText(getResources().getString(R.string.mModifyGesture));
                mLocusPwdView.clearPattern();
            } else {
                mErrorCount++;
                showErrorPattern(getResources().getString(R.string.mOldGestureErrorMsg));
            }
        } else {
            // An empty firstPwd means this is the first drawing of the new pattern. A mismatched
            // confirmation empties it again, so the user starts over with a fresh first drawing.
            if (TextUtils.isEmpty(firstPwd)) {
                firstPwd = password;
                mHintText.setText(getResources().getString(R.string.mConfirmGesture));
                mLocusPwdView.clearPattern();//清除密码
            } else if (!password.equals(firstPwd)) {
                mErrorText.setText(getResources().getString(R.string.mGestureErrorMsg));
                mLocusPwdView.clearPattern();//清除密码
                firstPwd = "";
            } else {
                MyPubCache.getInstance().getUser().setGesturePwd(Utils.md5(password));
                PrefInfoUtil.setUserInfo(this, MyPubCache.getInstance().getUser().toString());
                finish();
            }
        }
    }

}
