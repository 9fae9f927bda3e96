/*
 * Checks which screen the splash starts, read after 1100 ms of idle time by nextAfterSplash. Tests
 * set preferences first. With nothing saved, the first start shows the guide and the next one
 * shows login. A saved user without a gesture goes to login, and one with a gesture goes to the
 * unlock.
 */
package com.ray.antush.login;

import android.content.Intent;

import com.ray.antush.AppTestBase;
import com.ray.antush.model.User;
import com.ray.antush.utils.PrefInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen picks the guide, the login or the gesture unlock. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTestBase {

    /**
     * Builds a fresh WelcomeActivity on every call, so two calls in one test act as two starts
     * sharing the same preferences.
     */
    private String nextAfterSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        assertEquals(GuidActivity.class.getName(), nextAfterSplash());
        // The second start skips the guide, so the first start must have recorded that the guide
        // was shown.
        assertEquals(LoginActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void savedUserWithoutGestureGoesToLogin() {
        User user = new User();
        user.setUserId("10001");
        // A version code is stored along with the user; with no gesture saved, login is still
        // expected.
        PrefInfoUtil.setVersionsCode(RuntimeEnvironment.getApplication(), 66);
        PrefInfoUtil.setUserInfo(RuntimeEnvironment.getApplication(), user.toString());
        assertEquals(LoginActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void savedUserWithGestureGoesToGestureUnlock() {
        User user = new User();
        user.setUserId("10001");
        // A non-empty gesture is what turns the same kind of saved user toward the unlock.
        user.setGesturePwd("0124");
        PrefInfoUtil.setUserInfo(RuntimeEnvironment.getApplication(), user.toString());
        assertEquals(GestureLoginActivity.class.getName(), nextAfterSplash());
    }
}
