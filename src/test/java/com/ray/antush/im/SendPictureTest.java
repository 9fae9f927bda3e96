/*
 * Tests sending encrypted pictures from the secret album through a private chat. photo writes a
 * real JPEG into the media image directory. photosInAlbum encrypts each photo with CryptManager
 * and records the resulting FileInfo in album, which removeAlbumFiles deletes after every test.
 * pick drives the chat's plugin button, the picker and its select action, and ends on
 * ChatSendImageActivity. status and gone query server URLs over HTTP, to check that pictures are
 * uploaded and later deleted. The tests cover two pictures viewed once by B, the four-picture
 * limit, and a send refused while IM is stopped.
 */
package com.ray.antush.im;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.CryptManager;
import com.ray.core.util.BaseConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sends B encrypted pictures from the secret album; B views one once. */
@RunWith(RobolectricTestRunner.class)
public class SendPictureTest extends ImTestSupport {

    /** A real JPEG written where the camera would put it. */
    static String photo(int color) throws Exception {
        // A solid 64x48 RGB image without alpha, which the standard JPEG writer can encode.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, color);
            }
        }
        // Creates the media directory on first use; the result of mkdirs is ignored when the
        // directory already exists.
        new File(BaseConstant.DIR_MEDIA_IMG_PATH).mkdirs();
        // A nanoTime suffix keeps file names apart when several photos are written in one test.
        File f = new File(BaseConstant.DIR_MEDIA_IMG_PATH, "IMG_" + System.nanoTime() + ".jpg");
        ImageIO.write(img, "jpg", f);
        return f.getPath();
    }

    static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode performs the request and returns a 404 as a plain code, without
            // throwing. The finally block releases the connection on both success and failure.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** Opens the chat with the peer once the friend's details are in. */
    static PrivateChatActivity chatWith(Peer peer) {
        PrivateChatActivity chat = openChat(PrivateChatActivity.class, peer.guid);
        waitFor(() -> peer.userName.equals(((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString()));
        return chat;
    }

    /**
     * JUnit creates a new test instance for each test, so this list only holds the files of the
     * current test.
     */
    private final List<FileInfo> album = new ArrayList<>();

    /** Puts n photos into the secret album, encrypted as the picker's camera tile does. */
    void photosInAlbum(Peer me, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // The colour shifts the red channel by 0x40 per photo: i=0 gives 0x3355cc, i=1 gives
            // 0x7355cc and i=2 gives 0xb355cc.
            album.add(CryptManager.getInstance().encryptTakePhoto(RuntimeEnvironment.getApplication(),
                    me.userId, photo(0x3355cc + 0x400000 * i)));
        }
    }

    @After
    public void removeAlbumFiles() {
        for (FileInfo f : album) {
            // Both the encrypted picture and its encrypted thumbnail are written by
            // encryptTakePhoto, so both are removed.
            new File(f.getEncryptPath()).delete();
            new File(f.getEncryptThumb()).delete();
        }
    }

    /** In the chat: picture plugin, pick the first n photos of the secret album, OK. */
    static ChatSendImageActivity pick(PrivateChatActivity chat, int n) {
        chat.findViewById(R.id.mChatPluginBtn).performClick();
        ChatShareImageActivity share = startNext(chat);
        assertEquals(n + 1, rows(share, R.id.recyclerView)); // camera tile + the photos
        for (int i = 1; i <= n; i++) {
            // Selection starts at row 1 because row 0 is the camera tile.
            row(share, R.id.recyclerView, i).performClick();
        }
        ((Toolbar) share.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_select, 0);
        return startNext(share);
    }

    @Test
    public void twoPicturesReachPeerWhoViewsOneOnce() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        login(a);
        photosInAlbum(a, 2);

        // A: chat with B -> pick both pictures -> one second to view -> send
        ChatSendImageActivity send = pick(chatWith(b), 2);
        send.findViewById(R.id.fab1).performClick();
        send.findViewById(R.id.mChatSendImageSendBtn).performClick();
        // The send screen finishes once both uploads have gone through; the activity it started is
        // the chat, which must show two rows.
        waitFor(send::isFinishing);
        assertEquals(2, rows(startNext(send), R.id.recyclerView));

        // both pictures (one second each) and their thumbnails are on the server
        List<String> files = new ArrayList<>();
        // Reads the two newest messages of A's conversation with B; each carries an AtsMessage
        // holding the picture URLs.
        for (Message m : IMManager.getInstance().getLatestMessages(ConversationType.PRIVATE, b.guid, 2)) {
            AtsMessage sent = (AtsMessage) m.getContent();
            assertEquals(Integer.valueOf(1), sent.getEffTime());
            String thumb = sent.getThumbUrls().get(0);
            // The full picture URL is the thumbnail URL without its last two characters: a
            // thumbnail URL of n characters gives its first n-2 characters.
            files.add(thumb.substring(0, thumb.length() - 2));
            assertEquals(200, status(thumb));
        }
        assertEquals(2, files.size());
        assertEquals(200, status(files.get(0)));
        assertEquals(200, status(files.get(1)));

        // B starts the app: two pictures in the chat with A
        stopIm();
        HomeActivity home = login(b);
        PrivateChatActivity bChat = openFromList(home, 1, 0);
        assertEquals(2, rows(bChat, R.id.recyclerView));
        row(bChat, R.id.recyclerView, 0).findViewById(R.id.mEncryptedPicLeftImageView).performClick();
        // Tapping an encrypted picture opens the viewer as a PopupWindow, which is taken from the
        // application shadow.
        PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(viewer.isShowing());
        View image = viewer.getContentView().findViewById(R.id.mCheckChatImageIv);
        View notice = viewer.getContentView().findViewById(R.id.mCheckChatImageNoticeTv);
        // B holds the picture: once it is decrypted, the countdown starts
        waitFor(() -> {
            // Each round advances the looper 50 ms and presses again; the condition holds on the
            // first round in which the notice is GONE.
            idleFor(50);
            image.performLongClick();
            return notice.getVisibility() == View.GONE;
        });
        // The viewer closes itself when the one-second view time is over, and the viewed picture's
        // row goes with it.
        waitFor(() -> !viewer.isShowing());
        assertEquals(1, rows(bChat, R.id.recyclerView));
        // the viewed picture is deleted from the server, the other one stays; A is told
        waitFor(() -> gone(files.get(0)) != gone(files.get(1)));
        a.connect();
        // A connects only now and waits for an RC:CmdNtf whose name starts with "pic:" and ends
        // with ":0". Decoding errors are rethrown as AssertionError because the predicate cannot
        // throw checked exceptions.
        a.await("RC:CmdNtf", m -> {
            try {
                String name = new CommandNotificationMessage(content(m)).getName();
                return name.startsWith("pic:") && name.endsWith(":0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static boolean gone(String url) {
        try {
            // Only 404 counts as deleted; any other code gives false. HTTP errors become
            // AssertionError so that gone can be used inside lambdas.
            return status(url) == 404;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFifthPictureIsRefusedWithTheLimitOfFour() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        login(a);
        photosInAlbum(a, 5);
        PrivateChatActivity chat = chatWith(b);
        chat.findViewById(R.id.mChatPluginBtn).performClick();
        ChatShareImageActivity share = startNext(chat);
        for (int i = 1; i <= 5; i++) {
            row(share, R.id.recyclerView, i).performClick();
        }
        // Five taps are made, but only four photos may be selected; the fifth tap is refused with
        // this toast.
        assertEquals("最多只能选择4张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingWhileOfflineIsRefused() throws Exception {
        Peer a = register(phone());
        Peer b = register(phone());
        befriend(a, b);
        login(a);
        photosInAlbum(a, 1);
        ChatSendImageActivity send = pick(chatWith(b), 1);
        IMManager.getInstance().stopWork();
        send.findViewById(R.id.mChatSendImageSendBtn).performClick();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // While IM is stopped the tap shows a failure toast, and the send screen stays open with
        // the picked pictures.
        assertFalse(send.isFinishing());
    }
}
