package com.ray.antush.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.share.adapter.MessageAdapter;
import com.ray.antush.share.fragment.SaftShareListLinkmanFragment;
import com.ray.antush.share.view.FloatingActionButton;
import com.ray.core.util.RongyunUtil;
import com.ray.core.util.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import io.rong.message.CommandNotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B's chat (ShareDialoguActivity): a text each way; a picture from B's share screens, viewed once by the friend. */
@RunWith(BRobolectricTestRunner.class)
public class ShareDialogueTest extends AlbumBTestSupport {

    @Test
    public void textMessageGoesBothWays() throws Exception {
        BUser friend = peer();
        BUser me = signIn(signUp());
        befriend(me, friend);
        friend.connect();
        ShareDialoguActivity chat = start(ShareDialoguActivity.class, new Intent().putExtra("targetId", friend.guid));
        waitFor(AlbumBTestSupport::imConnected);

        // the friend writes: the chat offers the message, opened it shows its text
        AtsMessage hello = RongyunUtil.obtainMessage("今晚一起吃饭吗", "");
        friend.send(me.guid, hello);
        waitFor(() -> messageRows(chat).size() == 1);
        MessageAdapter.ViewHolder received = messageRows(chat).get(0);
        assertEquals("点击查看", received.contentView.getText().toString());
        received.note_layout.performClick();
        assertEquals("今晚一起吃饭吗", messageRows(chat).get(0).contentView.getText().toString());
        // and the friend hears that it was read
        friend.await("RC:CmdNtf", m -> {
            CommandNotificationMessage receipt = new CommandNotificationMessage(bytes(m));
            return receipt.getName().startsWith("msg") && hello.getGuid().equals(receipt.getData());
        });

        // the answer goes to the friend and stays in the chat
        ((EditText) chat.findViewById(R.id.context_edit)).setText("好的，七点见");
        chat.findViewById(R.id.picsend_Btn).performClick();
        friend.await("RC:AtsMessage", m -> "好的，七点见".equals(new AtsMessage(bytes(m)).getContent()));
        waitFor(() -> {
            for (MessageAdapter.ViewHolder row : messageRows(chat)) {
                if ("好的，七点见".equals(row.contentView.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("", ((EditText) chat.findViewById(R.id.context_edit)).getText().toString());
    }

    @Test
    public void pictureSharedFromTheAlbumIsViewedOnceByTheFriend() throws Exception {
        BUser friend = signUp();
        BUser me = signIn(signUp());
        befriend(me, friend);
        BUser amy = peer();
        call(16, new JSONObject().put("uid", amy.uid).put("name", "Amy"));
        befriend(me, amy);
        addPhonePhoto(0x2288cc);
        EncryptActivity main = start(EncryptActivity.class, new Intent());
        encryptOnMainScreen(main, me, 1);

        // the encrypted page: the photo is opened in the viewer and shared from there
        main.findViewById(R.id.sertetilte_Btn).performClick();
        final View page = main.adapter2.encryptPhotoFragment.getView();
        waitFor(() -> {
            layOut(main);
            return !all(page, R.id.img1).isEmpty();
        });
        all(page, R.id.img1).get(0).performClick();
        ShowEncryptImageActivity opened = next(main);
        opened.findViewById(R.id.encrypt_activity_all).performClick();
        SafeShareLinkmanActivity picker = next(opened);

        // to all contacts: the friends, loaded from the server (beside the app's assistant, whom
        // the server gives every account)
        picker.findViewById(R.id.linkmanlist).performClick();
        idle();
        SaftShareListLinkmanFragment contacts = (SaftShareListLinkmanFragment) picker.getFragmentManager()
                .findFragmentById(R.id.safe_share_list_fragment);
        waitFor(() -> position(contacts, friend.guid) >= 0 && position(contacts, amy.guid) >= 0);
        // in A-Z order of the names shown: Amy before the friend (用户…)
        assertTrue(position(contacts, amy.guid) < position(contacts, friend.guid));
        // a search result opens that contact
        picker.findViewById(R.id.search_layout).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.searchEdit)).setText(friend.aaNo);
        ((ListView) search.findViewById(R.id.search_linkan_lv)).performItemClick(null, 0, 0);
        assertEquals(friend.guid, shadowOf(picker).getNextStartedActivity().getStringExtra("targetId"));
        search.dismiss();
        contacts.linklist.performItemClick(null, position(contacts, friend.guid), 0);
        ImagePreviewActivity preview = next(picker);
        assertNotNull("the photo is not shown", ((ImageView) preview.findViewById(R.id.image)).getDrawable());

        // one second to view it, then send
        ViewGroup times = (ViewGroup) preview.findViewById(R.id.right_labels);
        for (int i = 0; i < times.getChildCount(); i++) {
            View b = times.getChildAt(i);
            if (b instanceof FloatingActionButton && "1".equals(((FloatingActionButton) b).getText().toString())) {
                b.performClick();
            }
        }
        waitFor(AlbumBTestSupport::imConnected);
        // the upload token, which the app asks for when a send finds none
        preview.checkQiniuToken(ConstantEnum.QiniuConfig.ANTUSH.getBucket());
        waitFor(() -> !StringUtils.isBlank(ConstantEnum.QiniuConfig.ANTUSH.getToken()));
        preview.findViewById(R.id.send).performClick();
        waitFor(preview::isFinishing);
        Intent toChat = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareDialoguActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(friend.guid, toChat.getStringExtra("targetId"));

        // the friend on this phone: the picture is in the chat with me
        signIn(friend);
        ShareDialoguActivity chat = start(ShareDialoguActivity.class, new Intent().putExtra("targetId", me.guid));
        waitFor(() -> pictureRow(chat) != null);
        // let go before the full picture is in: the viewer closes and uses up nothing
        pictureRow(chat).gridview.performItemClick(null, 0, 0);
        ImagePagerActivity early = next(chat);
        ImageView earlyImage = (ImageView) early.findViewById(R.id.image);
        earlyImage.performLongClick();
        earlyImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(early.isFinishing());
        long loaded = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > loaded);
        assertEquals(200, status(early.url));

        pictureRow(chat).gridview.performItemClick(null, 0, 0);
        ImagePagerActivity viewer = next(chat);
        final String picture = viewer.url;
        final String thumb = viewer.thumbUrl;
        assertEquals(200, status(picture));

        // held down it shows for its one second, then it is gone, from the server too
        ImageView image = (ImageView) viewer.findViewById(R.id.image);
        image.performLongClick();
        waitFor(viewer::isFinishing);
        assertNotNull(image.getDrawable());
        waitFor(() -> status(picture) == 404 && status(thumb) == 404);
    }

    /** The row of the contact with the guid in the picker's contact list, or -1. */
    private static int position(SaftShareListLinkmanFragment contacts, String guid) {
        for (int i = 0; i < contacts.linkmanAdapter.getCount(); i++) {
            if (guid.equals(((CtsInfo) contacts.linkmanAdapter.getItem(i)).getGuid())) {
                return i;
            }
        }
        return -1;
    }

    private static MessageAdapter.ViewHolder pictureRow(ShareDialoguActivity chat) {
        for (MessageAdapter.ViewHolder row : messageRows(chat)) {
            if (row.gridview.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    private static byte[] bytes(JSONObject relayed) {
        try {
            return content(relayed);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
