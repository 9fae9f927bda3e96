/*
 * Logs a new user in through HomeTestBase, opens the fourth tab and its about row, and checks the
 * version label. It then checks that the agreement link starts UserAgreementActivity. Last, the
 * toolbar's feedback action must start AtsHelperChatActivity aimed at
 * Constants.TARGET_ID_ANTUSHENG.
 */
package com.ray.antush.profile;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.home.HomeTestBase;
import com.ray.antush.im.AtsHelperChatActivity;
import com.ray.antush.login.UserAgreementActivity;
import com.ray.antush.widgets.tab.TabIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About (version, user agreement) and the feedback menu opening the helper chat. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends HomeTestBase {

    @Test
    public void aboutShowsVersionAgreementAndFeedback() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        HomeActivity home = loginToHome(phone, "secret1").get();
        TabIndicator tabs = home.findViewById(R.id.tab_indicator);
        // Child 3 of the tab indicator opens the profile rows, which are found by their
        // string-resource tag.
        click(tabs.getChildAt(3));
        click(home.findViewById(R.id.mSelfProfileContainer).findViewWithTag(R.string.mAbout));
        AboutActivity about = startNext(home);

        // The label is the platform name followed by the app's version.
        assertEquals("Android 2.1.0", ((TextView) about.findViewById(R.id.mVersionText)).getText().toString());

        click(about.findViewById(R.id.mAgreement));
        UserAgreementActivity agreement = startNext(about);
        assertEquals(UserAgreementActivity.class, agreement.getClass());

        Toolbar toolbar = about.findViewById(R.id.toolbar);
        // The menu item is fired directly by its id rather than by clicking a toolbar view.
        toolbar.getMenu().performIdentifierAction(R.id.action_feedback, 0);
        Intent feedback = shadowOf(about).getNextStartedActivity();
        assertEquals(AtsHelperChatActivity.class.getName(), feedback.getComponent().getClassName());
        // The chat target travels in the key_chat_target_id extra.
        assertEquals(Constants.TARGET_ID_ANTUSHENG, feedback.getStringExtra("key_chat_target_id"));
    }
}
