/*
 * Covers the profile tab. A fresh user switches off the message reminder, renames itself and
 * uploads an avatar, and each change is checked on screen, on the server through a new password
 * login, and after a restart that unlocks with the saved gesture. openProfileTab switches to tab 3
 * and asserts that SelfProfileFragment fills the home frame. label reads the nickname row shown
 * there. A name of only spaces must leave both the screen and the server unchanged.
 */
package com.ray.antush.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.album.AlbumChooseLocalListActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.widgets.tab.TabIndicator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab; avatar and name changes are saved (16) and still there after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SelfProfileFragmentTest extends HomeTestBase {

    @Test
    public void avatarAndNameChangesSurviveRestart() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        HomeActivity home = openProfileTab(loginToHome(phone, "secret1").get());

        // the new-message reminder is on until switched off
        assertEquals(0, PrefInfoUtil.fetchReminderState(home));
        // The reminder row is found by its tag, which is the string resource id.
        click(home.findViewById(R.id.mSelfProfileContainer).findViewWithTag(R.string.mMsgReminder));
        assertEquals(1, PrefInfoUtil.fetchReminderState(home));

        // name: tap it, type a new one in the dialog
        click(home.findViewById(R.id.mWidgetRowLabel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("Alice");
        click(dialog.findViewById(R.id.ok_Btn));
        // The new name reaches the label only after the server replies, so it is polled.
        waitFor(() -> "Alice".equals(label(home)));

        // avatar: tap it, pick a picture from the phone album (the picker hands back its file)
        click(home.findViewById(R.id.mWidgetRowIconImg));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choosefromalbum));
        // The picker is started for a result; the test plays its part by writing a 400x300 JPEG to
        // the cache dir and returning that file's Uri.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AlbumChooseLocalListActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cached user gets a headUrl only once the upload has finished.
        waitFor(() -> MyPubCache.getInstance().getUser().getHeadUrl() != null);
        String headUrl = MyPubCache.getInstance().getUser().getHeadUrl();

        // the server keeps both, and serves the uploaded avatar
        JSONObject saved = serverLogin(phone, "secret1").getJSONObject("data");
        assertEquals("Alice", saved.getString("userName"));
        assertEquals(headUrl, saved.getString("headUrl"));
        try (InputStream in = new URL(headUrl).openStream()) {
            // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the URL serves
            // image data.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read()); // a JPEG
        }

        // restart: a new process has nothing in memory; the saved user unlocks with the gesture
        MyPubCache.init(RuntimeEnvironment.getApplication());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen moves on only after a delay; 1100 ms of idle time lets it start the
        // next screen.
        idleFor(1100);
        // With a saved user the welcome screen leads to gesture unlock, where one draw of GESTURE
        // is enough, unlike the two draws during setup.
        GestureLoginActivity unlock = startNext(welcome);
        drawGesture(unlock, GESTURE);
        HomeActivity again = openProfileTab(startHome(unlock).get());
        assertEquals("Alice", label(again));
        assertEquals(headUrl, MyPubCache.getInstance().getUser().getHeadUrl());
    }

    @Test
    public void blankNameIsRefused() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        HomeActivity home = openProfileTab(loginToHome(phone, "secret1").get());
        String before = label(home);

        click(home.findViewById(R.id.mWidgetRowLabel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("   ");
        click(dialog.findViewById(R.id.ok_Btn));
        // A name of spaces only is rejected with this toast.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, label(home));
        assertEquals(before, serverLogin(phone, "secret1").getJSONObject("data").getString("userName"));
    }

    private static HomeActivity openProfileTab(HomeActivity home) {
        TabIndicator tabs = home.findViewById(R.id.tab_indicator);
        click(tabs.getChildAt(3));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mHomeFrame) instanceof SelfProfileFragment);
        return home;
    }

    private static String label(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.mWidgetRowLabel)).getText().toString();
    }
}
