/*
 * Private chat tests run from user A's side, with B driven through the server as a peer. Secrets
 * are read once: a receipt is a CommandNotificationMessage named "msg" whose data is the message
 * guid, and a withdrawal uses the name "undo". The static helpers secret, type and atsOf are
 * shared: IncomingMessageTest builds its messages with secret. The tests also cover a draft kept
 * across leaving the chat, and sends refused when B has blacklisted A or when IM is stopped.
 */
package com.ray.antush.im;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.model.rong.AtsMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.CommandNotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat between the app's user A and B (played through the server). */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest extends ImTestSupport {

    /**
     * Builds a secret with flag 1 and a guid equal to the given string, so that a receipt can be
     * matched against it. For example, "g-read-1" is the data expected in the receipt below.
     */
    static AtsMessage secret(String guid, String text) {
        AtsMessage m = new AtsMessage(guid, text, 1);
        m.setGuid(guid);
        return m;
    }

    @Test
    public void receivedSecretIsReadOnceThenGoneAndSenderGetsReceipt() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        HomeActivity home = login(a);
        b.send("PRIVATE", a.guid, secret("g-read-1", "今晚七点见"));

        PrivateChatActivity chat = openFromList(home, 1, 0);
        assertEquals(1, rows(chat, R.id.recyclerView));
        View r = row(chat, R.id.recyclerView, 0);
        TextView text = (TextView) r.findViewById(R.id.mEncryptLeftItemContentTv);
        // Before it is tapped, the received secret shows the mClickCheckMsg placeholder instead of
        // its text.
        assertEquals(chat.getString(R.string.mClickCheckMsg), text.getText().toString());

        r.findViewById(R.id.mEncryptLeftItemMsgLayout).performClick();
        assertEquals("今晚七点见", text.getText().toString());
        // Opening the secret must both reveal the text and send a receipt. B picks up the receipt
        // as an RC:CmdNtf message, and it must carry the name "msg" and the same guid.
        CommandNotificationMessage receipt = new CommandNotificationMessage(content(b.await("RC:CmdNtf", null)));
        assertEquals("msg", receipt.getName());
        assertEquals("g-read-1", receipt.getData());

        idleFor(5100); // five characters: five seconds
        assertEquals(0, rows(chat, R.id.recyclerView));
    }

    /** Types a text into the chat's editor and taps send. */
    static void type(android.app.Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.mChatEdt)).setText(text);
        chat.findViewById(R.id.mChatSendBtn).performClick();
        // Idling the main looper right after the send runs the posted UI work, so callers can
        // count rows immediately.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AtsMessage atsOf(JSONObject relayed) throws Exception {
        // Rebuilds the AtsMessage from the content of what B received, so its text, flag and guid
        // can be compared.
        return new AtsMessage(content(relayed));
    }

    @Test
    public void sentSecretReachesPeerAndItsReadReceiptRemovesIt() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        login(a);
        PrivateChatActivity chat = openChat(PrivateChatActivity.class, b.guid);

        type(chat, "明天的会改到十点");
        assertEquals(1, rows(chat, R.id.recyclerView));
        AtsMessage got = atsOf(b.await("RC:AtsMessage", null));
        assertEquals("明天的会改到十点", got.getContent());
        // A message typed in the chat goes out as a secret with flag 1, the same flag the secret
        // helper uses.
        assertEquals(Integer.valueOf(1), got.getFlag());

        // B answers with a receipt for the guid that A's app generated; receiving it makes A's row
        // disappear.
        b.send("PRIVATE", a.guid, CommandNotificationMessage.obtain("msg", got.getGuid()));
        waitFor(() -> rows(chat, R.id.recyclerView) == 0);
    }

    @Test
    public void withdrawnMessageTellsPeerAndShowsNotice() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        login(a);
        PrivateChatActivity chat = openChat(PrivateChatActivity.class, b.guid);
        type(chat, "发错了");
        AtsMessage got = atsOf(b.await("RC:AtsMessage", null));
        // Gives the sent row time to be bound before it is long-clicked.
        idleFor(100);

        row(chat, R.id.recyclerView, 0).findViewById(R.id.munEncryptRightItemContentTv).performLongClick();
        // A long click on A's own message opens a dialog. Its resend_Btn is the control that
        // triggers the withdrawal checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.resend_Btn).performClick();
        CommandNotificationMessage undo = new CommandNotificationMessage(content(b.await("RC:CmdNtf", null)));
        assertEquals("undo", undo.getName());
        assertEquals(got.getGuid(), undo.getData());
        Button notice = (Button) row(chat, R.id.recyclerView, 0).findViewById(R.id.munEncryptLeftItemWithdrawBtn);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // After the withdrawal, row 0 shows a notice button with "你" in front of the
        // mWithdrawOneMsg text.
        assertEquals("你" + chat.getString(R.string.mWithdrawOneMsg), notice.getText().toString());
    }

    @Test
    public void draftSurvivesLeavingTheChat() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        HomeActivity home = login(a);
        // Home is stopped before the chat opens, so restart().resume() later plays the return to
        // the conversation list.
        homeController.pause().stop();
        PrivateChatActivity chat = openChat(PrivateChatActivity.class, b.guid);
        // The toolbar showing B's user name means the friend details have loaded; the draft is
        // only typed after that.
        waitFor(() -> b.userName.equals(
                ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString()));
        ((EditText) chat.findViewById(R.id.mChatEdt)).setText("写了一半");
        // Leaving with back must finish the chat and keep the unsent editor text as a draft.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());

        // back on the conversation list, the row shows the draft
        homeController.restart().resume();
        waitFor(() -> rows(home, R.id.mConversationListView) == 1);
        TextView preview = (TextView) row(home, R.id.mConversationListView, 0).findViewById(R.id.mConversationContentTv);
        // The conversation preview marks a draft with the "[草稿] " prefix before the text.
        assertEquals("[草稿] 写了一半", preview.getText().toString());

        PrivateChatActivity again = openFromList(home, 1, 0);
        // Reopening the conversation puts the draft back into the editor.
        assertEquals("写了一半", ((EditText) again.findViewById(R.id.mChatEdt)).getText().toString());
    }

    @Test
    public void sendToPeerWhoBlacklistedMeIsRefused() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        b.connect();
        // B blacklists A before A logs in, so the first send is refused by the server instead of
        // being delivered.
        b.blacklist("add", a.guid);
        login(a);
        PrivateChatActivity chat = openChat(PrivateChatActivity.class, b.guid);
        type(chat, "在吗");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View failed = row(chat, R.id.recyclerView, 0).findViewById(R.id.munEncryptRightItemSendFaileImg);
        // A refused send keeps its row but shows a dialog and the send-failed icon.
        assertEquals(View.VISIBLE, failed.getVisibility());
    }

    @Test
    public void sendWhileOfflineIsRefused() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        login(a);
        PrivateChatActivity chat = openChat(PrivateChatActivity.class, b.guid);
        // IM is stopped after the chat is open. The send is then refused at once with a toast and
        // no row is added, which is why no wait is needed.
        IMManager.getInstance().stopWork();
        type(chat, "在吗");
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(chat, R.id.recyclerView));
    }
}
