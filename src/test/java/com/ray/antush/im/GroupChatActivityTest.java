/*
 * Exercises GroupChatActivity with the app user as creator of a group made through API code 50,
 * while the other members are Peers on the IM relay. The first test sends an encrypted message and
 * checks that both members receive it. Each member then sends a read receipt, a
 * CommandNotificationMessage carrying the message guid, and the row must stay until the second
 * receipt arrives. The second test sends before the group's info has loaded and expects no row.
 */
package com.ray.antush.im;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.db.GroupMsgRecInfoDao;
import com.ray.antush.im.model.rong.AtsMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.message.CommandNotificationMessage;

import static org.junit.Assert.assertEquals;

/** Group chat (59): a secret group message reaches both members and goes once both read it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest extends ImTestSupport {

    @Test
    public void secretGroupMessageReachesBothMembersAndGoesWhenBothRead() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        Peer c = register(phone());
        befriend(a, b);
        befriend(a, c);
        // Members are listed by guid and the creator by userId; the reply data carries the new
        // groupId.
        JSONObject group = (JSONObject) api(50, new JSONObject().put("uid", a.userId).put("groupName", "周末爬山")
                .put("memberIds", new JSONArray().put(b.guid).put(c.guid)));
        String groupId = group.getString("groupId");
        b.connect();
        // Both members connect before the send so that their poll sessions exist for await.
        c.connect();
        login(a);
        GroupChatActivity chat = openChat(GroupChatActivity.class, groupId);
        TextView title = (TextView) chat.findViewById(R.id.toolbar_title);
        // The title shows the group name and a member count of 3 (creator plus two) once the group
        // info has loaded, so the send below has the group info.
        waitFor(() -> "周末爬山(3)".equals(title.getText().toString()));

        // holding send until the ring is full sends the message encrypted
        ((EditText) chat.findViewById(R.id.mChatEdt)).setText("七点山脚集合");
        // A long click followed by 1100 ms of idle time fills the hold ring, so the next click
        // sends encrypted.
        chat.findViewById(R.id.mChatSendBtn).performLongClick();
        idleFor(1100);
        chat.findViewById(R.id.mChatSendBtn).performClick();
        // Only the sender's own row is present right after sending.
        assertEquals(1, rows(chat, R.id.recyclerView));

        JSONObject toB = b.await("RC:AtsMessage", null);
        JSONObject toC = c.await("RC:AtsMessage", null);
        assertEquals(groupId, toB.getString("targetId"));
        assertEquals("GROUP", toC.getString("type"));
        AtsMessage got = new AtsMessage(content(toB));
        assertEquals("七点山脚集合", got.getContent());
        // The encrypted send arrives with flag 1.
        assertEquals(Integer.valueOf(1), got.getFlag());

        b.send("GROUP", groupId, CommandNotificationMessage.obtain("msg", got.getGuid()));
        // The receipt record for this message in this group reaches readTime 1 after b's receipt,
        // counting one reader.
        waitFor(() -> GroupMsgRecInfoDao.getInstance().queryByGuidAndMemberId(got.getGuid(), groupId, 0)
                .getReadTime() == 1); // one reader still to go
        assertEquals(1, rows(chat, R.id.recyclerView));
        c.send("GROUP", groupId, CommandNotificationMessage.obtain("msg", got.getGuid()));
        // After c's receipt both members have read it, so the row is removed.
        waitFor(() -> rows(chat, R.id.recyclerView) == 0);
    }

    @Test
    public void textSentBeforeTheGroupInfoArrivesAddsNoRow() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        JSONObject group = (JSONObject) api(50, new JSONObject().put("uid", a.userId).put("groupName", "周末爬山")
                .put("memberIds", new JSONArray().put(b.guid)));
        login(a);
        // the main looper does not run, so the group's info (59) has not arrived
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent()
                .putExtra("key_chat_target_id", group.getString("groupId"))).create().start().resume().get();
        ((EditText) chat.findViewById(R.id.mChatEdt)).setText("七点山脚集合");
        chat.findViewById(R.id.mChatSendBtn).performClick();
        idleFor(300);
        // 300 ms of idle time gives a row the chance to appear; none should.
        assertEquals(0, rows(chat, R.id.recyclerView));
    }
}
