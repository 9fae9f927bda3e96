/*
 * Exercises the gesture unlock shown on a later start. A user is registered and logged in with
 * GESTURE, then the splash is built again and the unlock screen it starts is driven by drawing
 * points. A correct draw must open home, set the AppStatusTracker status to 1 and finish the
 * unlock. Five wrong draws must open login instead and leave the status at 0.
 */
package com.ray.antush.login;

import android.content.Intent;
import android.widget.TextView;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A later start unlocks with the gesture; five wrong gestures lead back to the login. */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginActivityTest extends AppTestBase {

    /**
     * Point indices drawn both at registration and at unlock; the wrong draw 0, 1, 2, 3 used below
     * must differ from it.
     */
    private static final int[] GESTURE = {0, 4, 8, 5};

    /** The program started again with a saved user: the splash opens the gesture unlock. */
    private static GestureLoginActivity startAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 1100 ms of idle time passes before the splash's next activity is read.
        idleFor(1100);
        GestureLoginActivity unlock = AccountSteps.startNext(welcome);
        // The status is still 0 while the unlock is on screen, before any draw.
        assertEquals(0, AppStatusTracker.getInstance().getAppStatus());
        return unlock;
    }

    @Test
    public void gestureUnlocksToHome() {
        AccountSteps.registerAndLogIn(server, "13800050001", "secret5", GESTURE);
        GestureLoginActivity unlock = startAgain();
        AccountSteps.draw(unlock, GESTURE);
        Intent home = shadowOf(unlock).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, AppStatusTracker.getInstance().getAppStatus());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void fiveWrongGesturesLeadToLogin() {
        AccountSteps.registerAndLogIn(server, "13800050002", "secret5", GESTURE);
        GestureLoginActivity unlock = startAgain();
        TextView error = (TextView) unlock.findViewById(R.id.mErrorText);
        // Four wrong draws. The message counts down the remaining chances as 5 - i, so it says 4
        // after the first draw and 1 after the fourth.
        for (int i = 1; i <= 4; i++) {
            AccountSteps.draw(unlock, 0, 1, 2, 3);
            assertEquals("密码错误,还有" + (5 - i) + "次机会", error.getText().toString());
            // After 600 ms the error text is blank again, so each wrong draw starts from an empty
            // message.
            idleFor(600);
            assertEquals("", error.getText().toString());
        }
        // The fifth wrong draw uses up the last chance and sends the user to login.
        AccountSteps.draw(unlock, 0, 1, 2, 3);
        Intent next = shadowOf(unlock).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(unlock.isFinishing());
        assertEquals(0, AppStatusTracker.getInstance().getAppStatus());
    }
}
