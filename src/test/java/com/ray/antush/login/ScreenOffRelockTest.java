package com.ray.antush.login;

import android.content.Intent;

import com.ray.antush.AppTestBase;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the screen off and on again, the screen in front asks for the gesture again. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffRelockTest extends AppTestBase {

    @Test
    public void screenOffAndBackAsksForGesture() {
        Intent homeIntent = AccountSteps.registerAndLogIn(server, "13800330001", "secret33", 1, 4, 7, 8);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        home.pause().stop();
        AccountSteps.idle();
        home.restart().start().resume();
        GestureLoginActivity unlock = AccountSteps.startNext(home.get());

        AccountSteps.draw(unlock, 1, 4, 7, 8);
        assertTrue(unlock.isFinishing());
        // back to the screen that was in front, not a new home
        assertNull(shadowOf(unlock).getNextStartedActivity());
        assertEquals(1, AppStatusTracker.getInstance().getAppStatus());

        // a plain pause and resume without the screen going off does not ask again
        home.pause().stop().restart().start().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
