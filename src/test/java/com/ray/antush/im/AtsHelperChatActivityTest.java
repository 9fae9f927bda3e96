/*
 * Opens the helper-account chat as a logged-in user and checks that it starts with a single
 * greeting row on the helper's side. Sending "1" must then add the user's own row and a reply row
 * from the helper. text reads a TextView from row i of the chat's RecyclerView.
 */
package com.ray.antush.im;

import android.widget.EditText;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The helper account greets on the first visit and answers a menu digit (33, 32). */
@RunWith(RobolectricTestRunner.class)
public class AtsHelperChatActivityTest extends ImTestSupport {

    private static String text(AtsHelperChatActivity chat, int i, int id) {
        return ((TextView) row(chat, R.id.recyclerView, i).findViewById(id)).getText().toString();
    }

    @Test
    public void helperGreetsThenAnswersMenuDigit() throws Exception {
        Peer a = register(phone());
        login(a);
        AtsHelperChatActivity chat = openChat(AtsHelperChatActivity.class, Constants.TARGET_ID_ANTUSHENG);
        // Before any input, the only row is the helper's greeting, shown on the left.
        assertEquals(1, rows(chat, R.id.recyclerView));
        assertTrue(text(chat, 0, R.id.munEncryptLeftItemContentTv).contains("回复数字“1”"));

        ((EditText) chat.findViewById(R.id.mChatEdt)).setText("1");
        chat.findViewById(R.id.mChatSendBtn).performClick();
        // The sent row and the helper's reply arrive asynchronously, so the test waits until there
        // are three rows.
        waitFor(() -> rows(chat, R.id.recyclerView) == 3);
        assertEquals("1", text(chat, 1, R.id.munEncryptRightItemContentTv));
        assertTrue(text(chat, 2, R.id.munEncryptLeftItemContentTv).startsWith("密聊体验小游戏"));
    }
}
