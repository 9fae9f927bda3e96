/*
 * Tests the phone-album screen opened from the album tab, with photos added to the phone through
 * the AlbumTestSupport helpers. Encrypting selected photos is expected to move them out of the
 * phone: the originals vanish from disk and from the media store. For each photo, a non-empty .ats
 * file that is not a plain JPEG and a database row must appear. Deleting goes through a
 * confirmation dialog and removes only the tapped photo from disk and from the media store.
 */
package com.ray.antush.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone's album opened from the album tab; encrypt photos, delete a photo. */
@RunWith(RobolectricTestRunner.class)
public class EncryptFromPhoneTest extends AlbumTestSupport {

    @Test
    public void encryptThreePhotosIntoTheSecretAlbum() throws Exception {
        logInToAlbumTab();
        // Each row's source path must be removed from this set exactly once, so a duplicate row or
        // a path never added fails the check.
        Set<String> originals = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            originals.add(addPhonePhoto(64, 48));
        }
        LocalAblumActivity local = openPhoneAlbum();
        RecyclerView grid = (RecyclerView) local.findViewById(R.id.recyclerView);
        // The grid lists exactly the three photos added.
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Each tap selects one photo, so all three are selected before the encrypt button is
            // clicked.
            tapRow(grid, i);
        }
        local.findViewById(R.id.encryptImg_btn).performClick();
        // Both conditions are awaited together: three rows stored and the phone grid emptied,
        // because encrypted photos leave the phone album.
        waitFor(() -> rows().size() == 3 && grid.getAdapter().getItemCount() == 0);

        ArrayList<FileInfo> rows = rows();
        for (FileInfo row : rows) {
            // remove returns false for a path already used or never added.
            assertTrue(originals.remove(row.getSourcePath()));
            assertFalse("original still on disk", new File(row.getSourcePath()).exists());
            assertFalse("original still in the media store", inMediaStore(row.getSourcePath()));
            File ats = new File(row.getEncryptPath());
            assertTrue(ats.getName().endsWith(".ats") && ats.length() > 0);
            assertFalse("encrypted file is a plain JPEG", isPlainJpeg(ats));
        }

        local.finish();
        // Home resumes once the phone album is finished, and its list is laid out so row views
        // exist for the header check.
        homeComesBack();
        RecyclerView list = albumList();
        layOut(list);
        // Four items: one day header followed by the three photos.
        assertEquals(4, list.getAdapter().getItemCount());
        // The first item is the header for today, since all three were encrypted just now.
        assertEquals("今天", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void deleteAPhonePhoto() {
        logInToAlbumTab();
        String kept = addPhonePhoto(40, 30);
        String gone = addPhonePhoto(40, 30);
        LocalAblumActivity local = openPhoneAlbum();
        RecyclerView grid = (RecyclerView) local.findViewById(R.id.recyclerView);
        // newest first
        tapRow(grid, 0);
        // Delete opens a SetAlbumDeleteDialog; nothing is removed until its ok button is clicked.
        local.findViewById(R.id.deleteImg_btn).performClick();
        SetAlbumDeleteDialog dialog = (SetAlbumDeleteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        // Runs the work queued on the main looper by the confirmation before the checks.
        idle();

        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(new File(gone).exists());
        assertFalse(inMediaStore(gone));
        assertTrue(new File(kept).exists());
        assertTrue(inMediaStore(kept));
        // The prompt stays hidden while one photo remains in the grid.
        assertEquals(View.GONE, local.findViewById(R.id.prompt_rl).getVisibility());
    }
}
