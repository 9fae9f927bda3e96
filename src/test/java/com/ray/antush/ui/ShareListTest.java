package com.ray.antush.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;
import com.ray.antush.model.RyConversationinfo;
import com.ray.core.util.RongyunUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** B's share list (ShareActivity, ShareListFragment) and B's notification of a message (MyNotification). */
@RunWith(BRobolectricTestRunner.class)
public class ShareListTest extends AlbumBTestSupport {

    @Test
    public void conversationShowsItsUnreadCountUntilOpened() throws Exception {
        BUser friend = peer();
        BUser me = signIn(signUp());
        befriend(me, friend);
        friend.connect();
        ActivityController<ShareActivity> list = openShareList();

        friend.send(me.guid, RongyunUtil.obtainMessage("在吗", ""));
        friend.send(me.guid, RongyunUtil.obtainMessage("方便说话吗", ""));
        waitFor(() -> "2".equals(unread(list.get(), friend.guid)));
        assertEquals(list.get().getString(R.string.b_share_list_message),
                ((TextView) row(list.get(), friend.guid).findViewById(R.id.b_share_item_content)).getText().toString());

        // the chat is opened from its row and read; back on the list the count is gone
        ListView rows = (ListView) list.get().findViewById(R.id.b_share_list_view);
        int position = position(rows, friend.guid);
        rows.performItemClick(row(list.get(), friend.guid), position, position);
        list.pause().stop();
        ShareDialoguActivity chat = next(list.get());
        assertEquals(friend.guid, chat.getIntent().getStringExtra("targetId"));
        chat.getLeftBtn().performClick();
        list.restart().resume();
        waitFor(() -> "".equals(unread(list.get(), friend.guid)));
    }

    @Test
    public void messageArrivingInTheBackgroundPostsNotification() throws Exception {
        BUser friend = peer();
        BUser me = signIn(signUp());
        befriend(me, friend);
        friend.connect();
        ActivityController<ShareActivity> list = openShareList();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // with the list in front, a message only shows in it
        friend.send(me.guid, RongyunUtil.obtainMessage("在吗", ""));
        waitFor(() -> "1".equals(unread(list.get(), friend.guid)));
        assertEquals(0, shadowOf(nm).size());

        // the app goes to the background: the next message posts B's notification
        list.pause().stop();
        toBackground();
        friend.send(me.guid, RongyunUtil.obtainMessage("看到回个电话", ""));
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("安图生有新消息啦", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ShareActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The list's position of the conversation with the user of the guid, or -1. */
    private static int position(ListView rows, String guid) {
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof RyConversationinfo && guid.equals(((RyConversationinfo) item).getTargetId())) {
                return i;
            }
        }
        return -1;
    }

    /** The shown row of the conversation with the user of the guid, or null. */
    private static View row(ShareActivity share, String guid) {
        layOut(share);
        ListView rows = (ListView) share.findViewById(R.id.b_share_list_view);
        int position = position(rows, guid);
        return position < 0 ? null : rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** The unread count shown on the conversation's row ("" when none is shown), or null without a row. */
    private static String unread(ShareActivity share, String guid) {
        View row = row(share, guid);
        if (row == null) {
            return null;
        }
        TextView count = (TextView) row.findViewById(R.id.b_share_item_unread);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }
}
