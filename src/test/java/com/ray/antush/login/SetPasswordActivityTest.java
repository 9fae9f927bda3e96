/*
 * Tests the forgot-password path, which reuses BindPhoneActivity. The login's forget button starts
 * that screen with intent_flag 2 and the forgot-password title. forgotWithCodeSent opens it and
 * requests a code. One test enters the server's code, sets a new password, follows the login
 * screen that comes next and logs in with the new password; it then checks the old password gets
 * result 0. The other test enters a wrong code and expects the error toast and no next screen.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: the phone's SMS code, a new password, then login with it. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest extends AppTestBase {

    /** The login screen's "forgot password" with the phone typed and a code asked for. */
    private BindPhoneActivity forgotWithCodeSent(String phone) {
        LoginActivity login = AccountSteps.openLogin();
        AccountSteps.click(login, R.id.mForgetBtn);
        // peek leaves the intent in place so startNext can still build the screen from it.
        Intent intent = shadowOf(login).peekNextStartedActivity();
        // Flag 2 goes with the forgot-password title checked below; a missing extra would read as
        // 0.
        assertEquals(2, intent.getIntExtra("intent_flag", 0));
        BindPhoneActivity forgot = AccountSteps.startNext(login);
        assertEquals(forgot.getString(R.string.mForgetPwd),
                ((TextView) forgot.findViewById(R.id.toolbar_title)).getText().toString());
        AccountSteps.type(forgot, R.id.mLoginAccountEdt, phone);
        Button send = (Button) forgot.findViewById(R.id.mSendCodeBtn);
        AccountSteps.click(forgot, R.id.mSendCodeBtn);
        // Waits for the send button to lock, as the other code screens do.
        waitFor(() -> !send.isClickable());
        return forgot;
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() {
        String phone = "13800060001";
        AccountSteps.registerOnServer(server, phone, "oldpass1");
        BindPhoneActivity forgot = forgotWithCodeSent(phone);
        AccountSteps.type(forgot, R.id.mCodeEdt, server.lastSmsCode(phone));
        AccountSteps.click(forgot, R.id.mNextBtn);
        AccountSteps.waitUntilStarted(forgot);
        SetPasswordActivity set = AccountSteps.startNext(forgot);

        AccountSteps.type(set, R.id.mPwdText, "newpass1");
        AccountSteps.click(set, R.id.mCompleteBtn);
        AccountSteps.waitUntilStarted(set);
        // Completing the new password leads back to the login screen.
        LoginActivity login = AccountSteps.startNext(set);

        // logIn with the new password must get past the login; its returned screen is not needed.
        AccountSteps.logIn(login, phone, "newpass1");
        // Call 11 with the old password's MD5 now gives result 0.
        assertEquals(0, AccountSteps.api(11,
                "{\"name\":\"" + phone + "\",\"pwd\":\"" + Utils.md5("oldpass1") + "\"}").get("result").getAsInt());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String phone = "13800060002";
        AccountSteps.registerOnServer(server, phone, "oldpass1");
        BindPhoneActivity forgot = forgotWithCodeSent(phone);
        String code = server.lastSmsCode(phone);
        // 000000, or 111111 if that is the real code, so the entry never matches.
        AccountSteps.type(forgot, R.id.mCodeEdt, code.equals("000000") ? "111111" : "000000");
        AccountSteps.click(forgot, R.id.mNextBtn);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
