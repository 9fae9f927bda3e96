/*
 * Covers password login from LoginActivity. The first test registers a phone on the test server
 * and stores a setting there through a raw API call. It then logs in and waits until preferences
 * show the friends loaded and the helper flag off, before setting a gesture and reaching home. The
 * other tests check that a wrong password leaves the login open with its toast. They also check
 * that the gesture screen refuses a second draw that differs from the first, and a draw of only
 * two points.
 */
package com.ray.antush.login;

import android.content.Intent;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.utils.PrefInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, the user's settings and friends are fetched, the gesture is set, home. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void passwordLoginSetGestureThenHome() {
        String phone = "13800040001";
        // registerOnServer returns the server's JSON reply. Its userId is kept to build the
        // setting request and to compare with the logged-in user.
        String uid = AccountSteps.registerOnServer(server, phone, "secret4").get("userId").getAsString();
        // a setting kept on the server from an earlier device
        AccountSteps.api(18, "{\"uid\":\"" + uid + "\",\"key\":\"is_first_atshelper\",\"value\":\"0\"}");

        GestureSetActivity gesture = AccountSteps.logIn(AccountSteps.openLogin(), phone, "secret4");
        // MyPubCache holds the logged-in user in memory as soon as logIn returns.
        assertEquals(uid, MyPubCache.getInstance().getUser().getUserId());
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Both flags are set by work that finishes after login, so they are polled together rather
        // than read once.
        waitFor(() -> PrefInfoUtil.getLoadFriendStatus(app) && !PrefInfoUtil.getShowAtsHelper(app));

        Intent home = AccountSteps.setGesture(gesture, 2, 4, 6, 7);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Status is 1 once home has started, against 0 on the splash and unlock screens.
        assertEquals(1, AppStatusTracker.getInstance().getAppStatus());
        assertTrue(gesture.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        AccountSteps.registerOnServer(server, "13800040002", "secret4");
        LoginActivity login = AccountSteps.openLogin();
        AccountSteps.type(login, R.id.mLoginAccountEdt, "13800040002");
        AccountSteps.type(login, R.id.mLoginPasswordEdt, "wrong-one");
        AccountSteps.click(login, R.id.mLoginLogBtn);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Refused: no screen started and the login stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void gestureDrawnDifferentlyTheSecondTimeStartsOver() {
        AccountSteps.registerOnServer(server, "13800040003", "secret4");
        GestureSetActivity gesture = AccountSteps.logIn(AccountSteps.openLogin(), "13800040003", "secret4");
        AccountSteps.draw(gesture, 0, 1, 2, 5);
        // The second draw differs from the first, so the mismatch message shows and no screen
        // starts.
        AccountSteps.draw(gesture, 0, 3, 6, 7);
        assertEquals(gesture.getString(R.string.mGestureErrorMsg),
                ((android.widget.TextView) gesture.findViewById(R.id.mErrorText)).getText().toString());
        assertNull(shadowOf(gesture).getNextStartedActivity());
        // too short a gesture is not taken either
        AccountSteps.draw(gesture, 0, 1);
        // A two-point draw shows mErrorText_text, a different string from the mismatch message.
        assertEquals(gesture.getString(R.string.mErrorText_text),
                ((android.widget.TextView) gesture.findViewById(R.id.mErrorText)).getText().toString());
    }
}
