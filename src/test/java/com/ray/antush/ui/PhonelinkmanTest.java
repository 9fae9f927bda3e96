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

/** Version B: the phone's contacts (PhonelinkmanActicity) show which numbers are users. */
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
    }
}
