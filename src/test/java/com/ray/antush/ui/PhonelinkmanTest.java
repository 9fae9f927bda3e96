package com.ray.antush.ui;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;
import com.ray.antush.contacts.PhoneBookProvider;
import com.ray.antush.core.MyPubCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Version B: the phone's contacts (PhonelinkmanActicity) show which numbers are users; the others
 * are invited by SMS.
 */
@RunWith(BRobolectricTestRunner.class)
public class PhonelinkmanTest extends ContactsBTestSupport {

    @Test
    public void showsWhichNumbersAreUsers() {
        JsonObject me = signUpB();
        JsonObject lea = register(newPhone(), "Lea");
        JsonObject pat = register(newPhone(), "Pat");
        befriend(pat, me);
        String stranger = newPhone();
        PhoneBookProvider.install(
                "Moe", stranger,
                "Lea at work", "+86 " + lea.get("tel").getAsString(),
                "Pat", pat.get("tel").getAsString());

        // the add-contact screen checks the phone book with the server, then opens the phone's contacts
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        waitFor(() -> MyPubCache.statusMap.containsKey(lea.get("tel").getAsString()));
        add.findViewById(R.id.addlinkmanfriend).performClick();
        PhonelinkmanActicity contacts = started(add, PhonelinkmanActicity.class);
        ListView list = contacts.findViewById(R.id.phoneListView);
        waitFor(() -> rowOf(list, "Moe") != null);

        // a user first, to add, with the name the server gives; then a number to invite; a friend is not listed
        List<String> leaRow = shown(rowOf(list, "Lea at work"));
        assertTrue(leaRow.toString(), leaRow.contains("添加") && leaRow.contains("安图生：Lea"));
        assertTrue(shown(rowOf(list, "Moe")).contains("邀请"));
        assertTrue(positionOf(list, "Lea at work") < positionOf(list, "Moe"));
        assertEquals(-1, positionOf(list, "Pat"));

        // a number is invited with the signed-in user's aaNo, also when another signs in after
        assertTrue(invite(contacts).contains("安安号：" + me.get("aaNo").getAsString() + "，"));
        JsonObject next = signUpB();
        PhonelinkmanActicity again = Robolectric.buildActivity(PhonelinkmanActicity.class).setup().get();
        assertTrue(invite(again).contains("安安号：" + next.get("aaNo").getAsString() + "，"));
    }

    /** Taps "邀请" on Moe's row; returns the text of the SMS the screen opens. */
    private static String invite(PhonelinkmanActicity contacts) {
        ListView list = contacts.findViewById(R.id.phoneListView);
        waitFor(() -> rowOf(list, "Moe") != null);
        firstButton(rowOf(list, "Moe")).performClick();
        return shadowOf(contacts).getNextStartedActivity().getStringExtra("sms_body");
    }
}
