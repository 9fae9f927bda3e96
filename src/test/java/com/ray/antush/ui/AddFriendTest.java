/*
 * Checks the add-friend flow of version B against the server: a signed-up user searches for
 * another user's aaNo and opens the result. From there the test sends a friend request, which is
 * then confirmed through the server API. The second test shows that searching for an unknown aaNo
 * shows a no-user message instead of a result.
 */
package com.ray.antush.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Version B: find another user by aaNo (AddFriendActivity) and send a request (AddAaLinkManActivity). */
@RunWith(BRobolectricTestRunner.class)
public class AddFriendTest extends ContactsBTestSupport {

    @Test
    public void findsUserByAaNoAndSendsRequest() {
        JsonObject me = signUpB();
        JsonObject fay = register(newPhone(), "Fay");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();

        ((EditText) add.findViewById(R.id.searchEdit)).setText(fay.get("aaNo").getAsString());
        TextView name = add.findViewById(R.id.name);
        // Setting the text starts the search, and the result arrives asynchronously, so the test
        // polls the name view.
        waitFor(() -> "Fay".equals(name.getText().toString()));
        add.findViewById(R.id.headerpicture).performClick();
        AddAaLinkManActivity found = started(add, AddAaLinkManActivity.class);
        // The two users are not linked yet, so the found screen shows the stranger state.
        assertEquals("陌生人", ((TextView) found.findViewById(R.id.state_tv)).getText().toString());

        found.findViewById(R.id.addlinkman_Btn).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(found.isFinishing());
        // Fay has my request
        JsonObject requests = ok(27, json("uid", uid(fay), "pageno", 1, "pagesize", 100));
        assertTrue(requests.toString().contains(me.get("guid").getAsString()));
    }

    @Test
    public void unknownAaNoShowsNoUser() {
        signUpB();
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();

        ((EditText) add.findViewById(R.id.searchEdit)).setText("00000000");
        TextView noUser = add.findViewById(R.id.noAnAnPersion_tv);
        waitFor(() -> noUser.getVisibility() == View.VISIBLE);
        assertEquals("用户不存在", noUser.getText().toString());
        // When no user is found, the name view is hidden as well as the message being shown.
        assertEquals(View.GONE, add.findViewById(R.id.name).getVisibility());
    }
}
