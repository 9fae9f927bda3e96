/*
 * Robolectric tests of the phone contacts screen, which is opened from the home screen's floating
 * menu and fed by PhoneBookProvider. A row offers add for a number that belongs to a user and
 * invite for any other number. Adding sends a friend request, which is checked on the server.
 * Inviting starts an SMS intent that carries my aaNo. Searching for an unknown number from the
 * header row shows an alert dialog.
 */
package com.ray.antush.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone contacts show which numbers are users; add one, invite another by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactTest extends ContactsTestSupport {

    private PhoneContactListActivity open(JsonObject me) {
        HomeActivity home = loginToHome(me.get("tel").getAsString());
        clickFab(home, 1, R.id.fab_contact);
        return started(home, PhoneContactListActivity.class);
    }

    @Test
    public void showsUsersAmongContactsAddsOneAndInvitesAnother() {
        JsonObject me = register(newPhone(), "Kim");
        JsonObject lea = register(newPhone(), "Lea");
        String stranger = newPhone();
        // Lea's number is stored with a +86 prefix and a space, and my own number is also in the
        // phone book.
        PhoneBookProvider.install(
                "Lea at work", "+86 " + lea.get("tel").getAsString(),
                "Moe", stranger,
                "Me", me.get("tel").getAsString());

        PhoneContactListActivity contacts = open(me);
        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Moe") != null);
        View leaRow = rowWith(list, "Lea");
        assertNotNull(leaRow);
        // Lea's row still offers add despite the prefix, so the screen matched her number as a
        // registered user.
        assertTrue(texts(leaRow).toString(), texts(leaRow).contains("添加"));
        // My own number is left out of the list.
        assertNull(rowWith(list, "Me"));

        button(leaRow, R.id.mOptBtn).performClick();
        // After the add tap, Lea's row shows its waiting text, as in NewFriendTest.
        waitFor(() -> texts(rowWith(list, "Lea")).contains("等待验证"));
        JsonObject requests = ok(27, json("uid", uid(lea), "pageno", 1, "pagesize", 100));
        // The request reached Lea, since her ok(27) reply names my guid.
        assertTrue(requests.toString().contains(me.get("guid").getAsString()));

        View moeRow = rowWith(list, "Moe");
        assertTrue(texts(moeRow).contains("邀请"));
        button(moeRow, R.id.mOptBtn).performClick();
        // The invite starts an activity instead of calling the server, and getNextStartedActivity
        // reads back the intent it used.
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to Moe's number exactly as it is stored in the phone book.
        assertEquals("smsto:" + stranger, sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains(me.get("aaNo").getAsString()));
    }

    @Test
    public void unknownNumberSearchShowsNoUserDialog() {
        JsonObject me = register(newPhone(), "Ned");
        // An install with no pairs empties the phone book, leaving row 0 as the search header.
        PhoneBookProvider.install();
        PhoneContactListActivity contacts = open(me);
        RecyclerView list = contacts.findViewById(R.id.recyclerView);

        rows(list).get(0).performClick();
        idle();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.mSearchEdt)).setText("99999999");
        search.findViewById(R.id.mSearchLayout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog noUser = ShadowAlertDialog.getLatestAlertDialog();
        // The alert is told apart by its title, which must equal the mNoUserTitle string.
        assertEquals(contacts.getString(R.string.mNoUserTitle), shadowOf(noUser).getTitle().toString());
    }
}
