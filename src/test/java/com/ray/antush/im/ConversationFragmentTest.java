/*
 * Checks the home screen's conversation list. A friend sends a secret private message, and the
 * list must show one row with a placeholder text, an unread count of 1 and no pin mark. The row's
 * long-press menu then pins it and deletes it. longPressRow0Choose opens that menu on row 0 and
 * clicks an item by position.
 */
package com.ray.antush.im;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The conversation list tab. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest extends ImTestSupport {

    private static View row0(HomeActivity home) {
        return row(home, R.id.mConversationListView, 0);
    }

    private static void longPressRow0Choose(HomeActivity home, int item) {
        row0(home).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items are chosen by position: the test uses 1 for pin and 0 for delete.
        dialog.getListView().performItemClick(null, item, item);
        // A short idle lets the list apply the change before the caller checks it.
        idleFor(10);
    }

    @Test
    public void incomingSecretShowsUnreadRowThatCanBePinnedAndDeleted() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        // The peer must be connected to the relay before it can send.
        b.connect();
        HomeActivity home = login(a);
        b.send("PRIVATE", a.guid, PrivateChatActivityTest.secret("g-list-1", "别告诉别人"));

        waitFor(() -> rows(home, R.id.mConversationListView) == 1);
        View row = row0(home);
        // The secret text itself is not shown in the list; the row carries a placeholder label
        // instead.
        assertEquals("[密信]", ((TextView) row.findViewById(R.id.mConversationContentTv)).getText().toString());
        TextView unread = (TextView) row.findViewById(R.id.mConversationUnreadTv);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.mConversationTopMark).getVisibility());

        longPressRow0Choose(home, 1); // pin
        // Row 0 is looked up again after pinning instead of reusing the earlier view.
        assertEquals(View.VISIBLE, row0(home).findViewById(R.id.mConversationTopMark).getVisibility());

        longPressRow0Choose(home, 0); // delete
        assertEquals(0, rows(home, R.id.mConversationListView));
    }
}
