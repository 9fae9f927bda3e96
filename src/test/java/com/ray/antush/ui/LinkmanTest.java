package com.ray.antush.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Version B: friends in the A-Z list (ShareLinkmanActivity with ShareLinkmanFragment); a remark
 * and removing the friend on the detail screen (LinkmanDetailActivity).
 */
@RunWith(BRobolectricTestRunner.class)
public class LinkmanTest extends ContactsBTestSupport {

    private static ShareLinkmanActivity openList() {
        return Robolectric.buildActivity(ShareLinkmanActivity.class).setup().get();
    }

    @Test
    public void friendsShowUnderTheirLetters() {
        JsonObject me = signUpB();
        befriend(register(newPhone(), "张伟"), me);
        befriend(register(newPhone(), "Bob"), me);

        ListView list = openList().findViewById(R.id.linkman_list);
        waitFor(() -> rowOf(list, "Bob") != null && rowOf(list, "张伟") != null);
        assertTrue(shown(rowOf(list, "Bob")).toString(), shown(rowOf(list, "Bob")).contains("B"));
        assertTrue(shown(rowOf(list, "张伟")).toString(), shown(rowOf(list, "张伟")).contains("Z"));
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
        LinkmanDetailActivity detail = started(contacts, LinkmanDetailActivity.class);
        assertEquals(pat.get("aaNo").getAsString(), ((TextView) detail.findViewById(R.id.number)).getText().toString());

        detail.findViewById(R.id.modify_iv).performClick();
        ((EditText) detail.findViewById(R.id.editremark)).setText("Patty");
        detail.getRightBtn().performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ok(25, json("uid", uid(me), "isNew", 0, "pageno", 1, "pagesize", 100))
                .toString().contains("\"nickName\":\"Patty\""));

        detail.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmBtn).performClick();
        waitFor(detail::isFinishing);
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareLinkmanActivity.class.getName(), back.getComponent().getClassName());
        assertNull(relation(me, pat));
        assertNull(relation(pat, me));
    }
}
