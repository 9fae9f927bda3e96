/*
 * Robolectric tests of the find-user screen, which is opened from the home screen's floating menu.
 * Each test searches through a dialog that opens from the list's first row, then checks the result
 * on screen through row counts, toasts and whether the dialog is still showing. The friend-request
 * test also checks the server with ok calls. openFind and search are the shared steps: the first
 * logs in and starts the activity, and the second types a key and starts the search.
 */
package com.ray.antush.contacts;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Find a user by aaNo from the conversation tab's action and send a friend request. */
@RunWith(RobolectricTestRunner.class)
public class FindUserTest extends ContactsTestSupport {

    /**
     * Every test goes through here, so each one starts from a fresh login using the tel field of
     * the user's registration reply.
     */
    private FindUserListActivity openFind(JsonObject me) {
        HomeActivity home = loginToHome(me.get("tel").getAsString());
        clickFab(home, 0, R.id.fab_find);
        return started(home, FindUserListActivity.class);
    }

    /** Types the key into the search dialog opened from the list's header and starts the search. */
    private Dialog search(FindUserListActivity find, String key) {
        // Row 0 is the header that opens the search dialog. The idle call lets the dialog show
        // before getLatestDialog reads it.
        RecyclerView list = find.findViewById(R.id.recyclerView);
        rows(list).get(0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mSearchEdt)).setText(key);
        // Clicking the search layout is what starts the search. The dialog comes back still open,
        // so callers can wait for it to close or check that it stays up.
        dialog.findViewById(R.id.mSearchLayout).performClick();
        return dialog;
    }

    @Test
    public void findsUserByAaNoAndSendsRequest() {
        JsonObject me = register(newPhone(), "Gus");
        JsonObject fay = register(newPhone(), "Fay");
        FindUserListActivity find = openFind(me);
        RecyclerView list = find.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() > 1); // the first page of users is in before the search

        // The search key is Fay's aaNo, taken from her registration reply.
        Dialog dialog = search(find, fay.get("aaNo").getAsString());
        // The dialog closing is the sign that the search found a match; the no-match tests below
        // see it stay up instead.
        waitFor(() -> !dialog.isShowing());
        // Two rows means the header plus the one match, so the search result replaced the first
        // page of users rather than being added to it.
        assertEquals(2, rows(list).size());
        button(rowWith(list, "Fay"), R.id.mAcceptBtn).performClick();
        // The toast is awaited before the row is checked, so the request's reply has arrived by
        // then.
        waitFor(() -> "发送邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // Once the request has gone out, the row of the user it was sent to leaves the list.
        assertNull(rowWith(list, "Fay"));

        // Fay sees my request
        JsonObject requests = ok(27, json("uid", uid(fay), "pageno", 1, "pagesize", 100));
        // This checks the raw reply text for my guid rather than reading a named field.
        assertTrue(requests.toString().contains(me.get("guid").getAsString()));
    }

    @Test
    public void searchWithoutMatchSaysSoAndKeepsTheDialog() {
        JsonObject me = register(newPhone(), "Hal");
        FindUserListActivity find = openFind(me);

        // A prefix plus a fresh phone number makes a key that matches no registered user.
        Dialog dialog = search(find, "nobody-" + newPhone());
        waitFor(() -> "没有搜索到安图党".equals(ShadowToast.getTextOfLatestToast()));
        // When nothing matches, the dialog stays open so the user can search again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void searchWithoutMatchAfterAPageLeavesOnlyTheHeader() {
        JsonObject me = register(newPhone(), "Ivy");
        register(newPhone(), "Jon");
        FindUserListActivity find = openFind(me);
        RecyclerView list = find.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() > 1); // the first page of users is in before the search

        Dialog dialog = search(find, "nobody-" + newPhone());
        waitFor(() -> "没有搜索到安图党".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog has to be dismissed by hand, because a search with no match leaves it open.
        dialog.dismiss();
        // Only the header remains, so the failed search also cleared the page of users loaded
        // before it.
        assertEquals(1, rows(list).size());
    }
}
