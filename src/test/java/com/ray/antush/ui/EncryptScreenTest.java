/*
 * Tests of B's main screen (EncryptActivity) run under Robolectric with real files and the test
 * server. Each test signs up and signs in a user, adds phone photos, then drives the local page,
 * the encrypted timeline page or the image viewer by clicks. Work on photos runs in the
 * background, so each step waits on what it leaves behind: the user's rows, files on disk, adapter
 * counts or a toast. `layOut` is called again after page switches and inside waits so the lists
 * build their rows before the test looks them up. Delete and restore each raise a dialog, which
 * `confirm` accepts.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.adapter.TimelineViewAdapter;
import com.ray.antush.photo.fragment.LocalPhotoFragment;
import com.ray.core.util.CryptUtil;
import com.selvarel.cf.UnionByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * B's main screen (EncryptActivity): the phone's photos are encrypted; the encrypted page shows,
 * opens, restores and deletes them, and the viewer deletes one.
 */
@RunWith(BRobolectricTestRunner.class)
public class EncryptScreenTest extends AlbumBTestSupport {

    @Test
    public void encryptsTwoLocalPhotosThenRestoresOneAndDeletesOne() throws Exception {
        // `me` is kept so `rows(me)` can later read this user's stored rows of encrypted photos.
        BUser me = signIn(signUp());
        addPhonePhoto(0xcc3366);
        addPhonePhoto(0x3366cc);
        EncryptActivity main = start(EncryptActivity.class, new Intent());

        // the local page lists the camera folder with its two photos
        LocalPhotoFragment local = openLocalPage(main, 1);
        // Index 0 is the camera folder, the only folder here; opening it fills the photo grid with
        // the two photos.
        folderList(local).performItemClick(null, 0, 0);
        assertEquals(2, photoGrid(local).getAdapter().getCount());
        // The choose button turns on selection, so the two grid taps below select photos instead
        // of opening the viewer.
        main.findViewById(R.id.chooseBtn).performClick();
        photoGrid(local).performItemClick(null, 0, 0);
        photoGrid(local).performItemClick(null, 1, 1);
        // The counter on the main screen shows how many photos are selected: here 2, one per tap.
        assertEquals("2", ((TextView) main.findViewById(R.id.encrypt_activity_number)).getText().toString());
        local.getView().findViewById(R.id.encrypt_activity_decode).performClick();
        // Encryption is finished only when both rows exist and the grid is empty, so the wait
        // checks both sides.
        waitFor(() -> rows(me).size() == 2 && photoGrid(local).getAdapter().getCount() == 0);

        // each photo is now only in its encrypted file, which the user's key reads back
        for (FileInfo row : rows(me)) {
            assertTrue(photos.containsKey(row.getSourcePath()));
            assertFalse("the plain photo is still there", new File(row.getSourcePath()).exists());
            File encrypted = new File(row.getEncryptPath());
            assertTrue(encrypted.getName().endsWith(".ats"));
            // Proves the `.ats` file holds encrypted bytes and not a renamed copy of the photo.
            assertFalse("the encrypted file is a plain JPEG", isPlainJpeg(encrypted));
            // `ret` 0 is what the test expects from a successful decrypt; `bArray` must then match
            // the photo's original bytes exactly.
            UnionByteArray plain = CryptUtil.decrypt(row.getEncryptPath());
            assertEquals(0, plain.ret);
            assertArrayEquals(photos.get(row.getSourcePath()), plain.bArray);
        }
        // nothing is left to encrypt on the local page
        waitFor(() -> {
            // Laid out on each poll so the folder list rebuilds after the folder has emptied.
            layOut(main);
            return folderList(local).getAdapter().getCount() == 0;
        });
        // Once the folder list is empty, the local page shows its empty-state text.
        assertEquals(View.VISIBLE, local.getView().findViewById(R.id.fragment_local_text_view).getVisibility());

        // on the encrypted page one is restored (the same JPEG again), the other deleted; no row is left
        main.findViewById(R.id.sertetilte_Btn).performClick();
        View page = main.adapter2.encryptPhotoFragment.getView();
        TimelineViewAdapter timeline = main.adapter2.encryptPhotoFragment.adapter;
        waitFor(() -> timeline.getGroupCount() == 1);
        layOut(main);
        // Read before the restore: once it is gone, the remaining photo moves into child (0, 0),
        // which the delete step below reads again.
        FileInfo restored = (FileInfo) timeline.getChild(0, 0);
        // The long click selects the first photo, and with it the restore and delete buttons act
        // on that selection.
        all(page, R.id.img1).get(0).performLongClick();
        page.findViewById(R.id.encrypt_activity_decode).performClick();
        confirm();
        // The thumbnail's removal marks the end of the restore, not only the row count.
        waitFor(() -> rows(me).size() == 1 && !new File(restored.getEncryptThumb()).exists());
        assertArrayEquals(photos.get(restored.getSourcePath()), Files.readAllBytes(new File(restored.getSourcePath()).toPath()));
        layOut(main);
        FileInfo deleted = (FileInfo) timeline.getChild(0, 0);
        all(page, R.id.img1).get(0).performLongClick();
        page.findViewById(R.id.encrypt_activity_delete).performClick();
        confirm();
        waitFor(() -> rows(me).isEmpty() && !new File(deleted.getEncryptThumb()).exists());
        assertFalse(new File(deleted.getEncryptPath()).exists());
    }

    /**
     * Three photos encrypted on one day give one timeline group with one row of three cells.
     */
    @Test
    public void encryptedPageShowsThemAndOneOpensAndIsDeleted() throws Exception {
        BUser me = signIn(signUp());
        addPhonePhoto(0x55aa33);
        addPhonePhoto(0xaa3355);
        addPhonePhoto(0x3355aa);
        EncryptActivity main = start(EncryptActivity.class, new Intent());
        encryptOnMainScreen(main, me, 3);

        // the encrypted page: one day (today), one row with the three photos
        main.findViewById(R.id.sertetilte_Btn).performClick();
        layOut(main);
        TimelineViewAdapter timeline = main.adapter2.encryptPhotoFragment.adapter;
        waitFor(() -> timeline.getGroupCount() == 1);
        layOut(main);
        assertEquals(1, timeline.getChildrenCount(0));
        ExpandableListView list = (ExpandableListView) main.adapter2.encryptPhotoFragment.getView()
                .findViewById(R.id.timeline_encrypt_photo_album_list_view);
        View row = rowOf(list);
        // The first row carries the day label, which reads "today" for photos encrypted during the
        // test.
        assertEquals("今天", ((TextView) row.findViewById(R.id.timeline_start_date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.framelayout1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.framelayout2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.framelayout3).getVisibility());

        // the second photo opens in the viewer, decrypted
        FileInfo tapped = (FileInfo) timeline.getChild(0, 1);
        // Tapping the second cell opens the viewer on the photo read from child (0, 1) just above.
        row.findViewById(R.id.img2).performClick();
        ShowEncryptImageActivity viewer = next(main);
        layOut(viewer);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        // The pager holds all three photos of the row, not only the one tapped.
        assertEquals(3, pager.getAdapter().getCount());
        List<FileInfo> shown = EncryptList.getInstance().getTempFileInfos();
        // `EncryptList`'s temp list backs the pager, so the page showing must be the tapped photo.
        assertEquals(tapped.getEncryptPath(), shown.get(pager.getCurrentItem()).getEncryptPath());
        // The wait ends only when every created page has a decrypted drawable.
        waitFor(() -> {
            layOut(viewer);
            List<View> images = all(pager, R.id.image);
            for (View image : images) {
                if (((ImageView) image).getDrawable() == null) {
                    return false;
                }
            }
            // An empty list returns false so the wait goes on until the pager has made its pages.
            return !images.isEmpty();
        });

        // deleted there: its row, file and thumbnail go, the other two stay
        viewer.findViewById(R.id.encrypt_activity_delete).performClick();
        confirm();
        waitFor(() -> rows(me).size() == 2 && !new File(tapped.getEncryptThumb()).exists());
        assertFalse(new File(tapped.getEncryptPath()).exists());
        // Only the deleted photo's files go; both kept rows still have an encrypted file and a
        // thumbnail.
        for (FileInfo kept : rows(me)) {
            assertTrue(new File(kept.getEncryptPath()).exists() && new File(kept.getEncryptThumb()).exists());
        }
    }

    @Test
    public void viewerDeletesThePhotoShownAfterPagingAwayAndBack() throws Exception {
        BUser me = signIn(signUp());
        addPhonePhoto(0x55aa33);
        addPhonePhoto(0xaa3355);
        addPhonePhoto(0x3355aa);
        EncryptActivity main = start(EncryptActivity.class, new Intent());
        encryptOnMainScreen(main, me, 3);
        main.findViewById(R.id.sertetilte_Btn).performClick();
        layOut(main);
        TimelineViewAdapter timeline = main.adapter2.encryptPhotoFragment.adapter;
        waitFor(() -> timeline.getGroupCount() == 1);
        layOut(main);

        // the third photo opens; the viewer goes to the second and back to the third
        FileInfo shown = (FileInfo) timeline.getChild(0, 2);
        all(main.adapter2.encryptPhotoFragment.getView(), R.id.img3).get(0).performClick();
        ShowEncryptImageActivity viewer = next(main);
        layOut(viewer);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        // Paging without animation, away and back, checks that delete acts on the page shown now
        // and not on the page opened.
        pager.setCurrentItem(1, false);
        layOut(viewer);
        pager.setCurrentItem(2, false);
        layOut(viewer);
        viewer.findViewById(R.id.encrypt_activity_delete).performClick();
        confirm();
        waitFor(() -> rows(me).size() == 2);
        assertFalse("the photo shown is still there", new File(shown.getEncryptPath()).exists());
    }

    @Test
    public void phoneViewerDeletesThePhotoShownAfterPagingAwayAndBack() throws Exception {
        signIn(signUp());
        addPhonePhoto(0x55aa33);
        addPhonePhoto(0xaa3355);
        addPhonePhoto(0x3355aa);
        EncryptActivity main = start(EncryptActivity.class, new Intent());
        LocalPhotoFragment local = openLocalPage(main, 1);
        folderList(local).performItemClick(null, 0, 0);

        // the third phone photo opens; the viewer goes to the second and back to the third
        FileInfo shown = (FileInfo) photoGrid(local).getAdapter().getItem(2);
        photoGrid(local).performItemClick(null, 2, 2);
        ShowEncryptImageActivity viewer = next(main);
        layOut(viewer);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        pager.setCurrentItem(1, false);
        layOut(viewer);
        pager.setCurrentItem(2, false);
        layOut(viewer);
        viewer.findViewById(R.id.encrypt_activity_delete).performClick();
        confirm();
        // Of the three photo paths, exactly two must still exist after the delete.
        waitFor(() -> photos.keySet().stream().filter(p -> new File(p).exists()).count() == 2);
        assertFalse("the photo shown is still there", new File(shown.getSourcePath()).exists());
    }

    @Test
    public void restoreWhoseLastFileIsGoneEndsTheBusyScreen() throws Exception {
        BUser me = signIn(signUp());
        addPhonePhoto(0xcc3366);
        addPhonePhoto(0x3366cc);
        EncryptActivity main = start(EncryptActivity.class, new Intent());
        encryptOnMainScreen(main, me, 2);
        main.findViewById(R.id.sertetilte_Btn).performClick();
        layOut(main);
        View page = main.adapter2.encryptPhotoFragment.getView();
        waitFor(() -> main.adapter2.encryptPhotoFragment.adapter.getGroupCount() == 1);
        layOut(main);
        // The long click starts selection with the first photo; the plain click on the second then
        // adds it, so both are restored.
        all(page, R.id.img1).get(0).performLongClick();
        layOut(main);
        all(page, R.id.img2).get(0).performClick();

        // both encrypted files are gone from the card before the restore
        for (FileInfo row : rows(me)) {
            // Both encrypted files are removed from disk while their rows stay, so every decrypt
            // in the restore fails.
            assertTrue(new File(row.getEncryptPath()).delete());
        }
        page.findViewById(R.id.encrypt_activity_decode).performClick();
        confirm();
        // The toast counts the failures: two files, so it reads "2 files failed to decrypt".
        waitFor(() -> "2个文件解密失败".equals(ShadowToast.getTextOfLatestToast()));
        // Keep-screen-on being cleared shows the busy state ended even though no file was
        // restored.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Accepts the most recent dialog; call it only after an action that has just opened a confirm
     * dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmBtn).performClick();
    }

    /** The first row of photos of the timeline (the one with the day on it). */
    private static View rowOf(ExpandableListView list) {
        View img = all(list, R.id.img1).get(0);
        View row = img;
        // Climbs from the first image up to the direct child of the list, which is the whole row
        // view.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }
}
