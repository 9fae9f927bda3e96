/*
 * A Robolectric test of the friend detail screen, reached from a row in the friends tab. It checks
 * that the friend's aaNo is shown, sets a remark through the name dialog, then deletes the friend
 * after a confirm dialog. Each step is checked against the server with ok calls. The delete is
 * also checked through the blacklist helper and the status that ok(31) reports.
 */
package com.ray.antush.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Open a friend's detail from the list, set a remark, delete the friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest extends ContactsTestSupport {

    @Test
    public void setsRemarkThenDeletesFriend() {
        JsonObject me = register(newPhone(), "Olga");
        JsonObject pat = register(newPhone(), "Pat");
        befriend(pat, me);

        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Pat") != null);
        rowWith(list, "Pat").performClick();
        FriendDetailActivity detail = started(home, FriendDetailActivity.class);
        // The aaNo is looked for anywhere in the window's text, by reading the whole decor view.
        assertTrue(texts(detail.getWindow().getDecorView()).contains(pat.get("aaNo").getAsString()));

        // Rows in the detail container are found by tag, where the tag is a string resource id
        // rather than a view id.
        View remarkRow = detail.findViewById(R.id.mFriendDetailContainer).findViewWithTag(R.string.mNickNameLabel);
        remarkRow.performClick();
        enterName("Patty");
        waitFor(() -> texts(remarkRow).contains("Patty"));
        JsonObject mine = ok(25, json("uid", uid(me), "isNew", 0, "pageno", 1, "pagesize", 100));
        // This matches exact compact JSON text, so the remark must come back as the nickName field
        // of Pat's entry in my page.
        assertTrue(mine.toString().contains("\"nickName\":\"Patty\""));

        detail.findViewById(R.id.mFriendDetailContainer).findViewWithTag(R.string.mDeleteLabel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmBtn).performClick();
        // Confirming the delete finishes the detail activity, which is what the wait looks for.
        waitFor(detail::isFinishing);
        // statusOf returns null here, meaning Pat no longer appears at all in my page from ok(25).
        assertNull(NewFriendTest.statusOf(ok(25, json("uid", uid(me), "isNew", 0, "pageno", 1, "pagesize", 100)), pat));
        assertTrue(blacklisted(me, pat));
        // Deleting does more than drop the friend: Pat is also blacklisted for me, and ok(31) on
        // Pat's aaNo reports status -5.
        assertEquals("-5", ok(31, json("uid", uid(me), "aaNo", pat.get("aaNo").getAsString())).get("status").getAsString());
    }
}
