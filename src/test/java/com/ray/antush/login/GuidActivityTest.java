/*
 * Checks the guide pager opened by AccountSteps.openGuide, which is already on its last page. Only
 * that page shows the register and login buttons, and clicking each starts the matching screen. A
 * real LoginActivity is then built from the captured intent and left with back. Its cancelled
 * result is handed to the guide, which must finish without starting anything else.
 */
package com.ray.antush.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's last page leads to register or to login. */
@RunWith(RobolectricTestRunner.class)
public class GuidActivityTest extends AppTestBase {

    @Test
    public void lastGuidePageOpensRegisterOrLogin() {
        GuidActivity guide = AccountSteps.openGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // Three pages, so index 2 is the last one and the pager starts there.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        View lastPage = AccountSteps.guidePage(guide, 2);
        assertEquals(View.VISIBLE, lastPage.findViewById(R.id.mGuidRegistAndLoginLayout).getVisibility());
        // Page 0 keeps the buttons GONE, so they belong only to the last page.
        assertEquals(View.GONE, AccountSteps.guidePage(guide, 0).findViewById(R.id.mGuidRegistAndLoginLayout).getVisibility());

        lastPage.findViewById(R.id.mGuidRegistBtn).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity already consumed the register intent above, so the next call sees
        // only the login intent.
        lastPage.findViewById(R.id.mGuidLoginBtn).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the login screen comes up and is left with back: the guide closes with it
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginScreen.onBackPressed();
        // Robolectric does not pass results between activities by itself, so the cancelled result
        // is handed to the guide by hand. The guide answers RESULT_CANCELED by finishing.
        shadowOf(guide).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(guide.isFinishing());
        // Finishing must not open another screen.
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }
}
