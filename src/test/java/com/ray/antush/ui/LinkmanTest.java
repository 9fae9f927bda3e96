/*
 * Tests of B's contacts screens, with each signed-in user registered through B's screens and
 * friends added by the server protocol. The list tests read each row's shown texts, so a letter
 * appears only where its row shows it. Dialogs are checked through Robolectric's latest dialog,
 * and the remark and removal are checked on the server with request 25 and `relation`.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Version B: friends in the A-Z list and its search (ShareLinkmanActivity with
 * ShareLinkmanFragment); a remark and removing the friend on the detail screen
 * (LinkmanDetailActivity).
 */
@RunWith(BRobolectricTestRunner.class)
public class LinkmanTest extends ContactsBTestSupport {

    /**
     * Each call builds and sets up a new activity, so a second call opens the list again from
     * scratch.
     */
    private static ShareLinkmanActivity openList() {
        return Robolectric.buildActivity(ShareLinkmanActivity.class).setup().get();
    }

    @Test
    public void friendsShowUnderTheirLettersAndCanBeSearched() {
        JsonObject me = signUpB();
        for (String name : new String[] {"周杰", "Bo", "Amy", "Ben", "Zed"}) {
            // Each name gets a new phone, and `befriend` makes them friends with `me` on the
            // server.
            befriend(register(newPhone(), name), me);
        }

        // first opening, from the server: A-Z, each letter once (the assistant under X)
        ListView list = openList().findViewById(R.id.linkman_list);
        // Seven adapter positions: the header plus Amy, Ben, Bo, the assistant, Zed and 周杰;
        // letters are shown in rows, not counted as rows.
        waitFor(() -> list.getAdapter().getCount() == 7);
        // A letter shows only on the first row of its group, so Ben carries B and Bo does not; 周杰
        // comes after Zed under Z.
        assertEquals("[A, Amy, B, Ben, Bo, X, 小助手, Z, Zed, 周杰]", rows(list).toString());
        // search works once all are in
        View header = list.getAdapter().getView(0, null, list);
        // The header is tapped again on each poll, since the search dialog only opens after the
        // list has loaded.
        waitFor(() -> {
            header.findViewById(R.id.search_latout).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.searchEdit) != null;
        });
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchEdit)).setText("Ze");
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.search_linkan_lv);
        assertEquals("[Z, Zed]", rows(found).toString());

        // second opening, from the phone's store: the same
        ListView again = openList().findViewById(R.id.linkman_list);
        waitFor(() -> again.getAdapter().getCount() == 7);
        assertEquals("[A, Amy, B, Ben, Bo, X, 小助手, Z, Zed, 周杰]", rows(again).toString());
    }

    @Test
    public void tapOrLongPressOnTheHeaderRowDoesNothing() {
        JsonObject me = signUpB();
        befriend(register(newPhone(), "Pat"), me);
        ShareLinkmanActivity contacts = openList();
        ListView list = contacts.findViewById(R.id.linkman_list);
        waitFor(() -> rowOf(list, "Pat") != null);
        View header = list.getAdapter().getView(0, null, list);
        // `assertSame` compares identity, so any new dialog opened by the long press fails the
        // test.
        Object before = ShadowDialog.getLatestDialog();
        list.performItemClick(header, 0, 0);
        // The long-click listener is called directly for position 0, the header row.
        list.getOnItemLongClickListener().onItemLongClick(list, header, 0, 0);
        idle();
        // A tap on the header starts no activity.
        assertNull(shadowOf(contacts).getNextStartedActivity());
        assertSame("no remove-friend dialog for the header", before, ShadowDialog.getLatestDialog());
    }

    /** Texts shown by the list's rows (the header left out), in order. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts after the header views, so the search header's texts are not included.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.addAll(shown(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void setsRemarkThenRemovesFriend() {
        JsonObject me = signUpB();
        JsonObject pat = register(newPhone(), "Pat");
        befriend(pat, me);
        ShareLinkmanActivity contacts = openList();
        ListView list = contacts.findViewById(R.id.linkman_list);
        waitFor(() -> rowOf(list, "Pat") != null);
        clickRow(list, "Pat");
        // A tap on Pat's row opens the detail screen for Pat, which shows Pat's aaNo.
        LinkmanDetailActivity detail = started(contacts, LinkmanDetailActivity.class);
        assertEquals(pat.get("aaNo").getAsString(), ((TextView) detail.findViewById(R.id.number)).getText().toString());

        detail.findViewById(R.id.modify_iv).performClick();
        ((EditText) detail.findViewById(R.id.editremark)).setText("Patty");
        // The right title button saves the remark; the toast confirms the change.
        detail.getRightBtn().performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Request 25 returns `me`'s contacts from the server, where Pat's nickName must now be the
        // remark.
        assertTrue(ok(25, json("uid", uid(me), "isNew", 0, "pageno", 1, "pagesize", 100))
                .toString().contains("\"nickName\":\"Patty\""));

        detail.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmBtn).performClick();
        // Removal closes the detail screen and goes back to the contacts list.
        waitFor(detail::isFinishing);
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareLinkmanActivity.class.getName(), back.getComponent().getClassName());
        // The friendship is gone in both directions on the server.
        assertNull(relation(me, pat));
        assertNull(relation(pat, me));
    }

    @Test
    public void setsRemarkForFriendNotYetStoredOnThePhone() {
        JsonObject me = signUpB();
        JsonObject pat = register(newPhone(), "Pat");
        befriend(pat, me);
        // opened straight away, not from the list, so the phone has no row for Pat
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LinkmanDetailActivity.class)
                .putExtra("targetId", pat.get("guid").getAsString()).putExtra("true", 1);
        // Opened straight from an intent holding Pat's guid, so the details come from the server
        // alone.
        LinkmanDetailActivity detail = Robolectric.buildActivity(LinkmanDetailActivity.class, open).setup().get();
        TextView number = detail.findViewById(R.id.number);
        // The aaNo appearing shows the server's details have loaded; editing earlier would have
        // nothing to save.
        waitFor(() -> pat.get("aaNo").getAsString().equals(number.getText().toString()));

        detail.findViewById(R.id.modify_iv).performClick();
        ((EditText) detail.findViewById(R.id.editremark)).setText("Patty");
        detail.getRightBtn().performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ok(25, json("uid", uid(me), "isNew", 0, "pageno", 1, "pagesize", 100))
                .toString().contains("\"nickName\":\"Patty\""));
    }
}
