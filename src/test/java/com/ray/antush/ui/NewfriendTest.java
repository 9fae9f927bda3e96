/*
 * Puts a pending friend request on the server and then drives the new-friends screen. It waits for
 * the asker's row and taps its first button. It checks that the row leaves the list and that the
 * relation reads 1 from each side.
 */
package com.ray.antush.ui;

import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Version B: a request sent by aaNo shows, with the asker's name, under new friends
 * (NewfriendActivity) for its user, who accepts it.
 */
@RunWith(BRobolectricTestRunner.class)
public class NewfriendTest extends ContactsBTestSupport {

    @Test
    public void acceptsRequestUnderNewFriends() {
        JsonObject me = signUpB();
        JsonObject jon = register(newPhone(), "Jon");
        // Jon's request carries the signed-up user's aaNo in its tel field, and it is sent before
        // the screen is built so that the screen's load can list it.
        ok(21, json("uid", uid(jon), "tel", me.get("aaNo").getAsString(), "type", 1));

        NewfriendActivity newFriends = Robolectric.buildActivity(NewfriendActivity.class).setup().get();
        ListView list = newFriends.findViewById(R.id.newfriendlistView);
        waitFor(() -> rowOf(list, "Jon") != null);
        Button accept = firstButton(rowOf(list, "Jon"));
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        // The row is checked only after the success toast, because the accept reply arrives
        // asynchronously and the list changes after it.
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(rowOf(list, "Jon"));

        // friends on both sides now
        assertEquals("1", relation(me, jon));
        assertEquals("1", relation(jon, me));
    }
}
