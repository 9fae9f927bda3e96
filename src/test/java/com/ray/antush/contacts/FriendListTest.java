/*
 * Robolectric tests of the friends tab list. Friends sit under letter headers in order, and the
 * first row shows the number of pending requests. A long press deletes a friend, coming back to
 * the tab picks up friends added in the meantime, and a pull to refresh shows each friend only
 * once. Order is checked by comparing the positions of headers and names in the strings that texts
 * returns for the list.
 */
package com.ray.antush.contacts;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;
import com.ray.pulltorefresh.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The friends tab lists friends under A-Z headers, shows the new-friend count, deletes a friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest extends ContactsTestSupport {

    @Test
    public void listsFriendsBySectionWithCountAndDeletes() {
        JsonObject me = register(newPhone(), "Amy");
        JsonObject zhang = register(newPhone(), "张伟");
        JsonObject bob = register(newPhone(), "Bob");
        JsonObject asker = register(newPhone(), "Carl");
        befriend(zhang, me);
        befriend(bob, me);
        // Carl sends one raw request to my tel with type 0, so there is a single pending request
        // for the first row to count.
        ok(21, json("uid", uid(asker), "tel", me.get("tel").getAsString(), "type", 0));

        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "张伟") != null);

        List<String> shown = texts(list);
        // Passing the shown strings as the message prints the whole list whenever an order check
        // fails.
        assertTrue(shown.toString(), shown.indexOf("B") < shown.indexOf("Bob"));
        assertTrue(shown.toString(), shown.indexOf("Bob") < shown.indexOf("Z"));
        // The Chinese name 张伟 has to appear under a Z header that comes after Bob, so it is
        // grouped under a letter.
        assertTrue(shown.toString(), shown.indexOf("Z") < shown.indexOf("张伟"));
        // Row 0 is the new-friends entry, and one of its texts must be exactly "1", for Carl's
        // request.
        waitFor(() -> texts(rows(list).get(0)).contains("1"));

        // A long press opens the confirm dialog, and the idle call lets it show before it is read.
        rowWith(list, "张伟").performLongClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirmBtn).performClick();
        waitFor(() -> rowWith(list, "张伟") == null);
        // With its only friend gone, the Z header goes too, while Bob's section stays.
        assertFalse(texts(list).contains("Z"));
        assertNotNull(rowWith(list, "Bob"));
        // gone on the server too: the other side no longer has me
        JsonObject page = ok(25, json("uid", uid(zhang), "isNew", 0, "pageno", 1, "pagesize", 100));
        assertFalse(page.toString().contains(me.get("guid").getAsString()));
    }

    @Test
    public void friendsAddedSinceTheLastLoadShowOnTheNextVisit() {
        JsonObject me = register(newPhone(), "Amy");
        befriend(register(newPhone(), "Bob"), me);
        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        waitFor(() -> rowWith((RecyclerView) home.findViewById(R.id.recyclerView), "Bob") != null);

        // one accepts my request, I accept another's; then back to the friends tab
        JsonObject ann = register(newPhone(), "Ann");
        befriend(me, ann);
        befriend(register(newPhone(), "Dan"), me);
        ((android.view.ViewGroup) home.findViewById(R.id.tab_indicator)).getChildAt(0).performClick();
        openFriendsTab(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Ann") != null && rowWith(list, "Dan") != null);
        List<String> shown = texts(list);
        // Ann comes before the B header and Dan after Bob, so new friends are merged into their
        // letter sections instead of being added at the end.
        assertTrue(shown.toString(), shown.indexOf("Ann") < shown.indexOf("B"));
        assertTrue(shown.toString(), shown.indexOf("Bob") < shown.indexOf("D"));
    }

    @Test
    public void pullToRefreshShowsEachFriendOnce() {
        JsonObject me = register(newPhone(), "Amy");
        befriend(register(newPhone(), "Bob"), me);
        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        PullToRefreshView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Bob") != null);

        befriend(register(newPhone(), "Cid"), me);
        // Cid was befriended after the first load, so seeing his row proves that the refresh
        // reloaded the list.
        list.setRefreshing();
        waitFor(() -> rowWith(list, "Cid") != null);
        List<String> shown = texts(list);
        // Bob must appear exactly once, so the refreshed page replaced the old rows rather than
        // being added to them.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Bob"));
    }
}
