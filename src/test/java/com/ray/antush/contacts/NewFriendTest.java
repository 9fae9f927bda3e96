/*
 * Robolectric tests of the new-friends screen, which is reached from the first row of the friends
 * tab. One test accepts a pending request. The other asks a phone-book contact who is a user, then
 * taps again and checks that no second request reaches the server. statusOf is shared with
 * FriendDetailTest: it finds a user's entry in a page reply and returns that entry's status. After
 * each UI step, the server's state is checked with ok calls.
 */
package com.ray.antush.contacts;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A friend request shows under new friends for the other user, who accepts it. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendTest extends ContactsTestSupport {

    @Test
    public void acceptsRequestFromNewFriends() {
        JsonObject me = register(newPhone(), "Ivy");
        JsonObject jon = register(newPhone(), "Jon");
        // Unlike FriendListTest, the tel field here carries my aaNo, and type is 1.
        ok(21, json("uid", uid(jon), "tel", me.get("aaNo").getAsString(), "type", 1));

        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        RecyclerView friends = home.findViewById(R.id.recyclerView);
        // The click waits until the count on row 0 shows the request, so the entry has loaded
        // before it is opened.
        waitFor(() -> texts(rows(friends).get(0)).contains("1"));
        rows(friends).get(0).performClick();
        NewFriendListActivity newFriends = started(home, NewFriendListActivity.class);

        RecyclerView list = newFriends.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Jon") != null);
        button(rowWith(list, "Jon"), R.id.mAcceptBtn).performClick();
        // Accepting removes Jon's row from the new-friends list.
        waitFor(() -> rowWith(list, "Jon") == null);

        // friends on both sides now, and no request left
        JsonObject mine = ok(25, json("uid", uid(me), "isNew", 0, "pageno", 1, "pagesize", 100));
        assertEquals("1", statusOf(mine, jon));
        assertEquals("0", ok(28, json("uid", uid(me))).get("count").getAsString());
        assertNull(rowWith(list, "Jon"));
    }

    @Test
    public void contactWaitingForAnswerIsNotAskedAgain() throws Exception {
        JsonObject me = register(newPhone(), "Ivy");
        JsonObject lea = register(newPhone(), "Lea");
        // A phone book with Lea's number under a different display name, read through
        // PhoneBookProvider.
        PhoneBookProvider.install("Lea at work", lea.get("tel").getAsString());
        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        rows((RecyclerView) home.findViewById(R.id.recyclerView)).get(0).performClick();
        NewFriendListActivity newFriends = started(home, NewFriendListActivity.class);

        RecyclerView list = newFriends.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Lea") != null);
        button(rowWith(list, "Lea"), R.id.mOptBtn).performClick();
        // After the first tap, the row switches to its waiting text.
        waitFor(() -> texts(rowWith(list, "Lea")).contains("等待验证"));
        // After Lea's read, only a request sent by the second tap could make her ok(28) count read
        // above 0.
        ok(27, json("uid", uid(lea), "pageno", 1, "pagesize", 100)); // Lea has seen my request
        button(rowWith(list, "Lea"), R.id.mOptBtn).performClick();
        Thread.sleep(1000); // time for a second request to reach the server
        assertEquals("0", ok(28, json("uid", uid(lea))).get("count").getAsString());
    }

    /**
     * Scans the page's list array in order and returns the status of the first entry whose guid
     * equals the user's guid, as a string. Returns null when no entry matches, and callers read
     * that null as the user being absent.
     */
    static String statusOf(JsonObject page, JsonObject user) {
        for (com.google.gson.JsonElement e : page.getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("guid").getAsString().equals(user.get("guid").getAsString())) return o.get("status").getAsString();
        }
        return null;
    }
}
