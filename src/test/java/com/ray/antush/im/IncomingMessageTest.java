/*
 * Robolectric tests of how the home screen and the app react while user A is logged in and
 * something arrives from elsewhere. The first three tests register A and B, make them friends,
 * connect B and log A in. Each then has B send a secret built by PrivateChatActivityTest.secret,
 * after a different UI or lifecycle state has been set up. The results checked are the
 * conversation tab badge, a posted notification, and no notification once the reminder switch has
 * been tapped. The last test replays A's token through the relay and expects a kick-off dialog
 * whose positive button leads to LoginActivity.
 */
package com.ray.antush.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.View;

import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.rong.imlib.model.Conversation.ConversationType;

import android.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A message arriving elsewhere raises the tab badge or a notification; a second login kicks off. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest extends ImTestSupport {

    @Test
    public void messageWhileOnAnotherTabRaisesConversationBadge() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        HomeActivity home = login(a);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tab_indicator);
        // The badge is child 1 of the first tab indicator. Clicking tab 1 moves away from that
        // tab, so the badge must start GONE and can only turn VISIBLE because of B's message.
        View badge = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        tabs.getChildAt(1).performClick();
        // Lets the tab switch and its posted UI work run before the precondition is checked.
        idleFor(10);
        assertEquals(View.GONE, badge.getVisibility());

        b.send("PRIVATE", a.guid, PrivateChatActivityTest.secret("g-badge-1", "有空吗"));
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void messageWhileInBackgroundPostsNotification() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        login(a);
        // Pausing and stopping the home activity puts the app in the background, where the message
        // is expected as a notification instead of on screen.
        homeController.pause().stop();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero as the baseline means the later check for size 1 counts only the notification
        // caused by B's message.
        assertEquals(0, shadowOf(nm).size());

        b.send("PRIVATE", a.guid, PrivateChatActivityTest.secret("g-bg-1", "回个电话"));
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("安图生有新消息啦", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void reminderSwitchedOffPostsNoNotification() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        HomeActivity home = login(a);
        ((ViewGroup) home.findViewById(R.id.tab_indicator)).getChildAt(3).performClick();
        idleFor(10);
        // The reminder switch is found inside the self-profile container by its tag, which is the
        // string resource id mMsgReminder; one click toggles it before the app goes to the
        // background.
        home.findViewById(R.id.mSelfProfileContainer).findViewWithTag(R.string.mMsgReminder).performClick();
        homeController.pause().stop();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        b.send("PRIVATE", a.guid, PrivateChatActivityTest.secret("g-bg-2", "回个电话"));
        // Waiting for the absence of a notification would prove nothing. The unread count of 1 for
        // B's conversation shows the message was handled, so the zero check that follows is
        // meaningful.
        waitFor(() -> IMManager.getInstance().getUnReadMsgCount(ConversationType.PRIVATE, b.guid) == 1);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void sameUserConnectingElsewhereShowsKickedOffDialog() throws Exception {
        Peer a = register(phone());
        HomeActivity home = login(a);
        relay("connect", new JSONObject().put("token", a.token)); // A signs in on another phone

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.mKickOffTitle), shadowOf(dialog).getTitle().toString());
        // Confirming the dialog should start LoginActivity; idling first lets the click handler
        // post that start.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
