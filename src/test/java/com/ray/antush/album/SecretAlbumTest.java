/*
 * Tests the secret album tab and its single-photo viewer on top of AlbumTestSupport, with photos
 * put in place by encryptPhonePhotos. The private helpers lay the list out before reading row
 * views, fake an accelerometer shake, and replay a vertical fling as a stream of touch events.
 * Tests edit stored rows through FileInfoDAO and then send home behind and back so the list is
 * rebuilt from the database. They cover day headers, hiding by shake or fling, restoring single
 * photos and batches, and deleting. List positions count headers, so the first photo of today is
 * at position 1.
 */
package com.ray.antush.album;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.PrefInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The secret album tab, the photo viewer, restoring and deleting. */
@RunWith(RobolectricTestRunner.class)
public class SecretAlbumTest extends AlbumTestSupport {

    /**
     * Counts every adapter item, day headers included.
     */
    private int listCount() {
        return albumList().getAdapter().getItemCount();
    }

    private String textAt(int position) {
        RecyclerView list = albumList();
        // A RecyclerView that was never laid out has no view holders, so the lookup below would
        // return null without this.
        layOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private boolean maskShownAt(int position) {
        RecyclerView list = albumList();
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mMaskingView)
                .getVisibility() == View.VISIBLE;
    }

    private void shake() {
        SensorManager sensors = (SensorManager) home.getSystemService(SENSOR_SERVICE);
        // An accelerometer reading of 20 on x with gravity's 9.8 on z, stamped with the current
        // elapsed time.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        // Delivers the event to every listener registered with the sensor manager, then runs what
        // they queued on the main looper.
        shadowOf(sensors).sendSensorEventToListeners(event);
        idle();
    }

    private static final String SENSOR_SERVICE = android.content.Context.SENSOR_SERVICE;

    /** Opens the photo at the list position in the viewer. */
    private AblumSingleActivity openPhoto(int position) {
        // Tapping a photo's row sends home behind and starts the viewer, which is built from
        // home's next started intent.
        tapRow(albumList(), position);
        homeGoesBehind();
        return startNext(home);
    }

    /**
     * Replays a drag along a fixed x of 100: down at fromY, three moves at the quarter points 10
     * ms apart, and up at toY after 40 ms. For 400 to 100 the moves land at 325, 250 and 175.
     */
    private static void fling(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    @Test
    public void listShowsDayHeadersAndAShakeSwitchesHiddenPhotosOff() {
        logInToAlbumTab();
        ArrayList<FileInfo> rows = encryptPhonePhotos(3);
        // one photo was encrypted two days ago, one is hidden
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        FileInfo old = rows.get(2);
        old.setEncryptTime(String.valueOf(twoDaysAgo));
        // The edits are written to the database, and sending home behind and back makes the list
        // load them again.
        FileInfoDAO.getInstance().update(old);
        FileInfoDAO.getInstance().updateHidden(rows.get(0).getId(), "1");
        homeGoesBehind();
        homeComesBack();
        // Five items: a today header with two photos, then the older day's header with one photo.
        waitFor(() -> listCount() == 5);

        assertEquals("今天", textAt(0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(twoDaysAgo)), textAt(3));
        // The hidden photo (rows.get(0)) sits at position 1 and shows its mask, while the visible
        // photo at position 2 does not.
        assertTrue(maskShownAt(1));
        assertFalse(maskShownAt(2));

        // a shake switches hidden photos off, and the switch is kept
        shake();
        // After the shake the hidden photo drops out, leaving two headers and two photos.
        waitFor(() -> listCount() == 4);
        assertTrue(PrefInfoUtil.getHiddenPicStatus(home));
        // Home is destroyed and built anew, so the count of four after reopening the tab shows the
        // switch was read back from the preference.
        homeController.pause().stop().destroy();
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        openAlbumTab();
        waitFor(() -> listCount() == 4);

        // another shake shows them again
        idleFor(1100);
        shake();
        waitFor(() -> listCount() == 5);
        assertFalse(PrefInfoUtil.getHiddenPicStatus(home));
    }

    @Test
    public void aPhotoOfTheSameDayOfMonthAYearAgoGetsItsOwnHeader() {
        logInToAlbumTab();
        ArrayList<FileInfo> rows = encryptPhonePhotos(2);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        rows.get(1).setEncryptTime(String.valueOf(yearAgo.getTimeInMillis()));
        FileInfoDAO.getInstance().update(rows.get(1));
        homeGoesBehind();
        homeComesBack();
        // Four items: two headers, each followed by one photo.
        waitFor(() -> listCount() == 4);

        assertEquals("今天", textAt(0));
        // Although the day of month matches today's, the photo from a year ago gets its own
        // header, with the full date, at position 2.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yearAgo.getTime()), textAt(2));
    }

    @Test
    public void viewAPhotoThenHideAndUnhideIt() {
        logInToAlbumTab();
        FileInfo row = encryptPhonePhotos(1).get(0);
        // Position 1 is the only photo, since position 0 is the day header.
        AblumSingleActivity viewer = openPhoto(1);
        TouchImageView image = (TouchImageView) viewer.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Drawable picture = image.getDrawable();
        // The viewer's bitmap has the 64x48 size this test expects of an encryptPhonePhotos photo,
        // so the decrypted image is shown at full size.
        assertEquals(64, ((BitmapDrawable) picture).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) picture).getBitmap().getHeight());
        assertEquals(row.getFileName(), ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());

        View mask = viewer.findViewById(R.id.mMaskingView);
        // An upward fling shows the mask and stores the row's hidden flag as "1"; the downward
        // fling below clears both.
        fling(image, 400, 100);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals("1", rows().get(0).getIsHidden());
        fling(image, 100, 400);
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals("0", rows().get(0).getIsHidden());
    }

    @Test
    public void restoreOnePhoto() throws Exception {
        logInToAlbumTab();
        FileInfo row = encryptPhonePhotos(1).get(0);
        AblumSingleActivity viewer = openPhoto(1);
        viewer.findViewById(R.id.encrypt_activity_decode).performClick();
        // The restore ends with the viewer finishing, so that is what the test waits for.
        waitFor(viewer::isFinishing);

        File original = new File(row.getSourcePath());
        // The original path holds a plain JPEG again and is back in the media store, while the
        // .ats file and the row are gone.
        assertTrue(original.exists());
        assertTrue(isPlainJpeg(original));
        assertTrue(inMediaStore(row.getSourcePath()));
        assertFalse(new File(row.getEncryptPath()).exists());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void restoreABatchWhereOneFileIsBroken() throws Exception {
        logInToAlbumTab();
        ArrayList<FileInfo> rows = encryptPhonePhotos(3);
        FileInfo broken = rows.get(1);
        // Inverts every bit of the fifth byte from the end; read moves the file pointer on, so it
        // is sought again before writing. A byte 0x12 becomes 0xED.
        try (RandomAccessFile f = new RandomAccessFile(broken.getEncryptPath(), "rw")) {
            f.seek(f.length() - 5);
            int b = f.read();
            f.seek(f.length() - 5);
            f.write(b ^ 0xff);
        }
        // Select mode is turned on from the toolbar menu; positions 1 to 3 are the three photos
        // under the single today header.
        tapMenu(home, R.id.action_select);
        for (int position = 1; position <= 3; position++) {
            tapRow(albumList(), position);
        }
        home.findViewById(R.id.decryptImg_btn).performClick();
        // The batch goes on past the broken file: one row is left, and the list shows its header
        // and that photo.
        waitFor(() -> rows().size() == 1 && listCount() == 2);

        // The row left is the broken one; its .ats file stays and no original is written for it.
        assertEquals(broken.getEncryptPath(), rows().get(0).getEncryptPath());
        assertTrue(new File(broken.getEncryptPath()).exists());
        assertFalse(new File(broken.getSourcePath()).exists());
        // The other two come back as plain JPEGs at their source paths, and their .ats files are
        // removed.
        for (FileInfo restored : new FileInfo[]{rows.get(0), rows.get(2)}) {
            assertTrue(isPlainJpeg(new File(restored.getSourcePath())));
            assertFalse(new File(restored.getEncryptPath()).exists());
        }
    }

    @Test
    public void deleteAnEncryptedPhoto() {
        logInToAlbumTab();
        ArrayList<FileInfo> rows = encryptPhonePhotos(2);
        tapMenu(home, R.id.action_select);
        // Position 1 holds rows.get(0), the photo the checks below expect to be deleted.
        tapRow(albumList(), 1);
        home.findViewById(R.id.deleteImg_btn).performClick();
        ((SetAlbumDeleteDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ok_btn).performClick();
        idle();

        // Two items remain: the header and the other photo.
        assertEquals(2, listCount());
        assertEquals(1, rows().size());
        assertEquals(rows.get(1).getEncryptPath(), rows().get(0).getEncryptPath());
        // Both the deleted photo's encrypted file and its encrypted thumbnail are removed from
        // disk.
        assertFalse(new File(rows.get(0).getEncryptPath()).exists());
        assertFalse(new File(rows.get(0).getEncryptThumb()).exists());
    }

    @Test
    public void deletingOneOfTwoPhotosWithTheSameNameKeepsTheOther() {
        logInToAlbumTab();
        ArrayList<FileInfo> rows = encryptPhonePhotos(2);
        // Giving both rows the same file name shows the delete removes only the tapped photo's
        // row, not every row with that name.
        rows.get(1).setFileName(rows.get(0).getFileName());
        FileInfoDAO.getInstance().update(rows.get(1));
        tapMenu(home, R.id.action_select);
        tapRow(albumList(), 1);
        home.findViewById(R.id.deleteImg_btn).performClick();
        ((SetAlbumDeleteDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ok_btn).performClick();
        idle();

        assertEquals(1, rows().size());
        // The row that survives is the second one, which was not tapped.
        assertEquals(rows.get(1).getEncryptPath(), rows().get(0).getEncryptPath());
    }

    @Test
    public void restoringAPhotoKeepsTheOneSwipedToWhileItRuns() {
        logInToAlbumTab();
        ArrayList<FileInfo> rows = encryptPhonePhotos(2);
        // The viewer opens on the photo at position 1, which rows.get(1) is not, since after the
        // restore only rows.get(1) is left.
        AblumSingleActivity viewer = openPhoto(1);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        viewer.findViewById(R.id.encrypt_activity_decode).performClick();
        pager.setCurrentItem(1); // the restore finishes on the main looper, after this swipe
        // Once the restore has run, the pager holds one page.
        waitFor(() -> pager.getAdapter().getCount() == 1);

        assertEquals(1, rows().size());
        assertEquals(rows.get(1).getEncryptPath(), rows().get(0).getEncryptPath());
        // The title shows the photo swiped to, not the restored one, so the viewer stays on the
        // page the user moved to.
        assertEquals(rows.get(1).getFileName(), ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
