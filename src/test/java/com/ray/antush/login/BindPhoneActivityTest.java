/*
 * Drives the social sign-in path in Robolectric: a platform button on the login screen is clicked,
 * the bind-phone screen it starts is built, and a phone and the SMS code recorded by the test
 * server are entered. Before signing in, each test points a static openid field on UMSocialService
 * at a value built from its phone, so the identity is unique to that test. One test goes on to set
 * a gesture and reads back the user saved in preferences. The other expects a refusal toast and no
 * next screen.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.widget.Button;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.User;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.core.util.GsonUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** WeChat or QQ sign-in, then bind a phone with its SMS code, then set the gesture. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends AppTestBase {

    /**
     * Runs after every test. The openid fields are static, so without this reset a value set by
     * one test would carry into later tests in the same JVM.
     */
    @After
    public void defaultIdentities() {
        UMSocialService.wxOpenid = UMSocialService.WX_OPENID;
        UMSocialService.qqOpenid = UMSocialService.QQ_OPENID;
    }

    /** Signs in with the platform button on the login screen; returns the bind-phone screen. */
    private BindPhoneActivity signIn(int button) {
        LoginActivity login = AccountSteps.openLogin();
        AccountSteps.click(login, button);
        AccountSteps.waitUntilStarted(login);
        return AccountSteps.startNext(login);
    }

    /**
     * Types the phone, taps send and waits until the send button stops being clickable. That is
     * the signal these tests use that the code request went through; the code itself is read from
     * server.lastSmsCode by the caller.
     */
    private void sendCode(BindPhoneActivity bind, String phone) {
        AccountSteps.type(bind, R.id.mLoginAccountEdt, phone);
        Button send = (Button) bind.findViewById(R.id.mSendCodeBtn);
        AccountSteps.click(bind, R.id.mSendCodeBtn);
        waitFor(() -> !send.isClickable());
    }

    @Test
    public void weChatSignInBindPhoneSetGestureThenHome() {
        String phone = "13800070001";
        // The openid is built from the phone, for example wx-13800070001, so no other test shares
        // this WeChat identity.
        UMSocialService.wxOpenid = "wx-" + phone;
        BindPhoneActivity bind = signIn(R.id.mWxBtn);
        sendCode(bind, phone);
        // The code is taken from what the test server recorded for this phone, not typed by hand.
        AccountSteps.type(bind, R.id.mCodeEdt, server.lastSmsCode(phone));
        AccountSteps.click(bind, R.id.mNextBtn);
        AccountSteps.waitUntilStarted(bind);
        GestureSetActivity gesture = AccountSteps.startNext(bind);

        // setGesture returns the intent the gesture screen starts next, and that intent must
        // target home.
        Intent home = AccountSteps.setGesture(gesture, 6, 3, 0, 1, 2);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The user is read back from preferences as JSON and parsed with GsonUtil, so phone,
        // nickname and gesture are checked as persisted and not only in memory.
        User saved = GsonUtil.toObject(PrefInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()), User.class);
        assertEquals(phone, saved.getTel());
        // The nickname comes from the social sign-in; nothing on the bind screen types it.
        assertEquals("WeChat tester", saved.getUserName());
        // The gesture is stored in the form gestureMd5 gives for the same points, so the points
        // here and in setGesture must match.
        assertEquals(AccountSteps.gestureMd5(6, 3, 0, 1, 2), saved.getGesturePwd());
    }

    @Test
    public void qqSignInRefusesPhoneOfAnotherAccount() {
        String phone = "13800070002";
        // The phone already belongs to a password account before the QQ identity tries to bind it.
        AccountSteps.registerOnServer(server, phone, "secret7");
        UMSocialService.qqOpenid = "qq-" + phone;
        BindPhoneActivity bind = signIn(R.id.mQQBtn);
        sendCode(bind, phone);
        AccountSteps.type(bind, R.id.mCodeEdt, server.lastSmsCode(phone));
        AccountSteps.click(bind, R.id.mNextBtn);
        // Waits for the exact toast the screen shows for a phone bound to another account;
        // changing that message in the app breaks this wait.
        waitFor(() -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing started: the flow stays on the bind screen.
        assertNull(shadowOf(bind).getNextStartedActivity());
    }
}
