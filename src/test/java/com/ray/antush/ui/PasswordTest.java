/*
 * Drives the password screens against the test server: a reset that needs a fresh SMS code, a
 * change from inside the app, and a change refused for a wrong old password. Each case checks the
 * result with serverUser, which the asserts expect to return null for a phone and password pair
 * the server refuses. That lets the old and new passwords be tested against each other.
 */
package com.ray.antush.ui;


import com.ray.antush.AppTestBase;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.ray.antush.ui.BTestSupport.click;
import static com.ray.antush.ui.BTestSupport.newPhone;
import static com.ray.antush.ui.BTestSupport.serverUser;
import static com.ray.antush.ui.BTestSupport.smsCode;
import static com.ray.antush.ui.BTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Version B's forgotten password (ForgetPwdActivity -> SetNewPwdActivity) and password change (PasswordSetActivity). */
@RunWith(BRobolectricTestRunner.class)
public class PasswordTest extends AppTestBase {

    /**
     * The same gesture is used for every user made here, because only the login password matters
     * to these tests.
     */
    private static final int[] GESTURE = {0, 1, 2, 5};

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String phone = newPhone();
        BTestSupport.registerB(phone, "secret1");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();

        // The code left from registration is kept so that the wait below ends only once
        // sendCodeBtn has produced a different code.
        String registerCode = smsCode(phone);
        type(forget, R.id.inputphone_Edt, phone);
        click(forget, R.id.sendCodeBtn);
        waitFor(() -> !registerCode.equals(smsCode(phone)));
        type(forget, R.id.inputcode_Edt, smsCode(phone));
        click(forget, R.id.nextBtn);
        // The code is checked asynchronously, so startNext runs only after the next activity's
        // intent has been queued.
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        SetNewPwdActivity setNew = startNext(forget);

        type(setNew, R.id.newpwd_edt, "secret2");
        click(setNew, R.id.complete_Btn);
        // The reset counts as done only when the login screen is queued and the success toast is
        // shown.
        waitFor(() -> shadowOf(setNew).peekNextStartedActivity() != null
                && "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = startNext(setNew);
        assertFalse(login.isFinishing());
        assertNotNull(serverUser(phone, "secret2"));
        assertNull(serverUser(phone, "secret1"));
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        PasswordSetActivity set = BTestSupport.openFromAccountSafety(R.id.account_passchange);

        fillPasswords(set, "secret1", "secret2");
        waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        LoginActivity login = startNext(set);
        assertFalse(login.isFinishing());
        assertNotNull(serverUser(me.getTel(), "secret2"));
        assertNull(serverUser(me.getTel(), "secret1"));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        PasswordSetActivity set = BTestSupport.openFromAccountSafety(R.id.account_passchange);

        fillPasswords(set, "wrong-1", "secret2");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change must start nothing, and getNextStartedActivity would return any queued
        // intent.
        assertNull(shadowOf(set).getNextStartedActivity());
        assertFalse(set.isFinishing());
        assertNotNull(serverUser(me.getTel(), "secret1"));
    }

    /**
     * Types the old password and then the new one twice, once into each confirmation field, and
     * presses the button. Callers wait for the outcome themselves.
     */
    private static void fillPasswords(PasswordSetActivity set, String old, String pwd) {
        type(set, R.id.password_set_edit, old);
        type(set, R.id.password_set_edit1, pwd);
        type(set, R.id.password_set_edit2, pwd);
        click(set, R.id.activity_password_button);
    }
}
