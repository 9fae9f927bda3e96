/*
 * Drives HomeActivity end to end under Robolectric against the test server. Each test registers a
 * fresh phone, logs in through the app's own screens with loginToHome, then acts on the home
 * screen and checks views, started intents and server state. Tabs are switched by clicking the
 * TabIndicator's children, and assertTab checks each tab's title, toolbar menu and fab menu.
 * Results that depend on the server or the IM relay arrive asynchronously, so they are polled with
 * waitFor. homeAction sends key_home_action into the running controller to switch tabs from
 * outside.
 */
package com.ray.antush.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.contacts.FindUserListActivity;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.profile.AboutActivity;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.widgets.fab.FloatingActionMenu;
import com.ray.antush.widgets.tab.TabIndicator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's four tabs with their toolbar menus and fab menus, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTestBase {

    @Test
    public void fourTabsShowTheirTitleMenuAndFabs() throws Exception {
        String phone = newPhone();
        // The userId from the register reply is kept so that setting can read the guide flag back
        // from the server later.
        String uid = register(phone, "secret1").getString("userId");
        ActivityController<HomeActivity> controller = loginToHome(phone, "secret1");
        HomeActivity home = controller.get();
        TabIndicator tabs = home.findViewById(R.id.tab_indicator);
        assertEquals(4, tabs.getChildCount());

        // chat tab first, with the first-time guide over it
        assertTab(home, R.string.mTabChatLabel, 0, R.id.fab_find, R.id.fab_group_chat);
        // The account is brand new, so the first-time guide is expected to be showing over the
        // chat tab.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mNewBieGuideLayout).getVisibility());
        // the menu button dismisses the guide (remembered on the server) and opens the fabs
        FloatingActionMenu fabMenu = home.findViewById(R.id.fab_menu);
        // Child 1 of the FloatingActionMenu is used as its menu button, the same child assertTab
        // checks for visibility; child 0 is the group holding the fab buttons.
        click(fabMenu.getChildAt(1));
        assertEquals(View.GONE, home.findViewById(R.id.mNewBieGuideLayout).getVisibility());
        assertTrue(fabMenu.isOpened());
        // The flag is saved to the server asynchronously, so the test polls until the setting
        // exists at all before it checks the value.
        waitFor(() -> setting(uid, "is_first_chat") != null);
        assertEquals("0", setting(uid, "is_first_chat"));
        click(home.findViewById(R.id.fab_find));
        // Tapping a fab both closes the fab menu and starts the next screen.
        assertFalse(fabMenu.isOpened());
        assertEquals(FindUserListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(tabs.getChildAt(1));
        assertTab(home, R.string.mTabContactLabel, R.id.action_friend_query, R.id.fab_group, R.id.fab_contact);
        click(tabs.getChildAt(2));
        // the album tab's menu comes with its photos: none yet, so no "select"
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The contacts tab's query item must be gone before assertTab counts menu items, or the
        // previous tab's menu would be counted; the album menu arrives only with its photo load.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_friend_query) == null);
        assertTab(home, R.string.mTabAlbumLabel, 0, R.id.fab_camera, R.id.fab_album);
        click(tabs.getChildAt(3));
        // With no fab ids given, assertTab expects the menu button to be hidden on the profile
        // tab.
        assertTab(home, R.string.mTabProfileLabel, 0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mHomeFrame) instanceof SelfProfileFragment);

        // key_home_action 3 and 5 switch to the chat and contacts tabs
        homeAction(controller, 5);
        // getCurrentTab is zero-based, so action 5 is checked against index 1 (contacts) and
        // action 3 against index 0 (chat).
        assertEquals(1, tabs.getCurrentTab());
        homeAction(controller, 3);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void messageOnAnotherTabShowsUnreadBadgeUntilChatTabOpens() throws Exception {
        String phone = newPhone();
        // The guid, not the userId, is what imSend addresses a private message to.
        String guid = register(phone, "secret1").getString("guid");
        // The peer only needs an IM token to send through the relay; it never logs in to the app.
        String peerToken = register(newPhone(), "secret2").getString("token");
        HomeActivity home = loginToHome(phone, "secret1").get();
        TabIndicator tabs = home.findViewById(R.id.tab_indicator);
        click(tabs.getChildAt(3));
        // Child 1 inside the chat tab's view is taken as its unread badge; the test is on tab 3,
        // so the incoming message arrives while the chat tab is not showing.
        View badge = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());

        imSend(peerToken, guid, new AtsMessage("", "hello", 1));
        // Delivery through the relay is asynchronous, so the badge is polled rather than checked
        // at once.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        click(tabs.getChildAt(0));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void sameUserConnectingElsewhereShowsKickedOffDialog() throws Exception {
        String phone = newPhone();
        String token = register(phone, "secret1").getString("token");
        HomeActivity home = loginToHome(phone, "secret1").get();

        imConnect(token); // the same account signs in on another device
        // The dialog appears only after the relay reports the second connection, so it is polled;
        // the instanceof check also guards the cast on the next line against some other latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.mKickOffLabel), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Confirming the dialog sends the user to login, finishes home and leaves the app status
        // at 0.
        assertEquals(0, AppStatusTracker.getInstance().getAppStatus());
    }

    @Test
    public void screenRestoredByTheSystemGoesBackToTheStart() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        ActivityController<HomeActivity> home = loginToHome(phone, "secret1");
        // the process was restarted by the system: a screen other than the start comes up first
        AppStatusTracker.getInstance().setAppStatus(-1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent toHome = shadowOf(about).getNextStartedActivity();
        assertEquals(0, toHome.getIntExtra("key_home_action", -1));
        // The intent is delivered to the existing HomeActivity through newIntent rather than a new
        // instance, and after idling it is expected to start WelcomeActivity.
        home.newIntent(toHome);
        idle();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Title, the one toolbar menu item (0: none) and the fab buttons (none: the menu button hides). */
    private static void assertTab(HomeActivity home, int title, int menuItem, int... fabIds) {
        assertEquals(home.getString(title), ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // A menuItem of 0 means the toolbar must have no items at all; otherwise exactly one item
        // with that id.
        if (menuItem == 0) {
            assertEquals(0, toolbar.getMenu().size());
        } else {
            assertEquals(1, toolbar.getMenu().size());
            assertNotNull(toolbar.getMenu().findItem(menuItem));
        }
        FloatingActionMenu fabMenu = home.findViewById(R.id.fab_menu);
        View menuButton = fabMenu.getChildAt(1);
        // The menu button is visible exactly when fab ids are expected.
        assertEquals(fabIds.length > 0 ? View.VISIBLE : View.GONE, menuButton.getVisibility());
        if (fabIds.length > 0) {
            ViewGroup buttons = (ViewGroup) fabMenu.getChildAt(0);
            // Comparing the count with the ids rules out extra fabs; the loop then checks that
            // each listed id is present.
            assertEquals(fabIds.length, buttons.getChildCount());
            for (int id : fabIds) {
                assertNotNull(fabMenu.findViewById(id));
            }
        }
    }

    /**
     * Delivers key_home_action to the already running HomeActivity, then idles so the tab switch
     * is applied before the caller checks.
     */
    static void homeAction(ActivityController<HomeActivity> home, int action) {
        Intent intent = new Intent(home.get(), HomeActivity.class);
        intent.putExtra("key_home_action", action);
        home.newIntent(intent);
        idle();
    }

    /** A user setting as the server keeps it (code 20), or null. */
    private static String setting(String uid, String key) {
        try {
            // The code 20 reply lists setupName and setupValue pairs under data.list; the uid is
            // spliced into the request JSON by hand.
            JSONArray list = call(20, "{\"uid\":\"" + uid + "\"}").getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (key.equals(o.getString("setupName"))) {
                    return o.getString("setupValue");
                }
            }
            // A missing key gives null, which the waitFor in the first test relies on while the
            // setting is not yet saved.
            return null;
        } catch (Exception e) {
            // JSON or network failures become an AssertionError, so callers need not handle a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
