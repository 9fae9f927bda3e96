/*
 * Drives the camera screen, the avatar picker and a cross-user decryption through real activities
 * under Robolectric, using the login, navigation and polling helpers of AlbumTestSupport. The
 * camera test registers a back camera and a package signature, then plays the device's part by
 * calling the picture callback itself. It then checks that the stored row is a camera photo whose
 * file on disk is not plain JPEG. The avatar test walks a chain of started-for-result activities
 * and carries each result intent back by hand to the activity that asked for it. The key test
 * encrypts a photo as one user and checks that CryptManager refuses it under a second login but
 * opens it again for the owner.
 */
package com.ray.antush.album;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ray.antush.R;
import com.ray.antush.album.camera.CameraActivity;
import com.ray.antush.album.camera.CameraFragment;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.CryptManager;
import com.ray.core.util.BaseConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera, a picture picked as avatar, and a photo read under another user's key. */
@RunWith(RobolectricTestRunner.class)
public class CameraAndAvatarTest extends AlbumTestSupport {

    /** A self-signed test certificate (X.509, DER, Base64) standing for the app's signature. */
    private static final String SIGNING_CERT = "MIIBdDCCARugAwIBAgIUKs5ZRZJORX2MqJULRAMMnlUBSl4wCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEdGVzdDAgFw0yNjEy"
            + "MTYwMzA1MzlaGA8yMTI2MTEyMjAzMDUzOVowDzENMAsGA1UEAwwEdGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFRK"
            + "Nr/ZPyv3hFmQxnjbVnlloW308i2F0kcTFKjIW+sg6OHI15YJjVKM20KZHftWjfrrrP+y/5jBQgEpA8zezQijUzBRMB0GA1Ud"
            + "DgQWBBSMmVpib2HuXcTqJJH0omo1GmP5UjAfBgNVHSMEGDAWgBSMmVpib2HuXcTqJJH0omo1GmP5UjAPBgNVHRMBAf8EBTAD"
            + "AQH/MAoGCCqGSM49BAMCA0cAMEQCIBdj4BKTWzk8ddV2gjjv0hY4QjUdAUGqHV2sbfRr5UWNAiBy0CGb4U9NH9BBx2O+3BVo"
            + "ULNO9TWA5b8HGxQplyNheg==";

    @Test
    public void takeAnEncryptedPhotoWithTheCamera() throws Exception {
        // Registers one back-facing camera at index 0 with the shadow camera, so the camera screen
        // has a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // an installed app always has its signing certificate
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature(android.util.Base64.decode(SIGNING_CERT, 0))};
        // The package signature is set before logging in, so every screen started afterwards sees
        // it.
        logInToAlbumTab();
        home.findViewById(R.id.fab_camera).performClick();
        // Home is paused and stopped before the camera activity is built from the intent that home
        // started.
        homeGoesBehind();
        CameraActivity camera = startNext(home);
        CameraFragment fragment = (CameraFragment) camera.getSupportFragmentManager()
                .findFragmentById(R.id.cameraFragment);

        // the shutter; the device then hands the JPEG to the picture callback
        camera.findViewById(R.id.mCameraShutterBtn).performClick();
        // The test plays the device's part: it hands onPictureTaken an 80x60 blue JPEG, with null
        // for the Camera argument.
        fragment.onPictureTaken(jpeg(80, 60, Color.BLUE), null);
        // The saved row appears later than the callback, so the test polls until exactly one row
        // exists.
        waitFor(() -> rows().size() == 1);

        FileInfo row = rows().get(0);
        assertEquals(FileInfo.SourceType.CAMERA.getValue(), row.getSourceType());
        assertTrue(row.getFileName().endsWith(".jpg"));
        // If the file at the encrypted path were the JPEG passed in, isPlainJpeg would be true;
        // false shows the bytes were transformed before storage.
        assertFalse(isPlainJpeg(new File(row.getEncryptPath())));
        // The thumbnail view gets a drawable once the picture is handled.
        assertNotNull(((ImageView) camera.findViewById(R.id.mCameraThumbImg)).getDrawable());

        camera.findViewById(R.id.mCameraCloseBtn).performClick();
        assertTrue(camera.isFinishing());
        homeComesBack();
        // Two items are expected: the day header and the one new photo, matching the
        // header-plus-photos layout the other album tests check.
        waitFor(() -> albumList().getAdapter().getItemCount() == 2);
    }

    @Test
    public void pickAPictureFromThePhoneAsAvatar() {
        // The phone picture is added before logging in, so the picker's folder list already holds
        // it.
        String picture = addPhonePhoto(300, 200);
        logIn(registerUser());
        ((ViewGroup) home.findViewById(R.id.tab_indicator)).getChildAt(3).performClick();
        idle();
        // Tapping the avatar icon opens a dialog whose choosefromalbum option starts the folder
        // list for a result.
        home.findViewById(R.id.mWidgetRowIconImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosefromalbum).performClick();
        // The starting intent is kept, because receiveResult must be given the same intent to
        // route the result to home.
        Intent toFolders = shadowOf(home).peekNextStartedActivityForResult().intent;
        AlbumChooseLocalListActivity folders = startNext(home);

        RecyclerView folderList = (RecyclerView) folders.findViewById(R.id.recyclerView);
        // Exactly one folder is listed, since only one picture was added.
        assertEquals(1, folderList.getAdapter().getItemCount());
        tapRow(folderList, 0);
        Intent toPictures = shadowOf(folders).peekNextStartedActivityForResult().intent;
        AlbumChooseLocalActivity pictures = startNext(folders);
        // The folder's title is DIR_CAMERA_PIC_NAME, which shows addPhonePhoto placed the picture
        // in that folder.
        assertEquals(BaseConstant.DIR_CAMERA_PIC_NAME,
                ((android.widget.TextView) pictures.findViewById(R.id.toolbar_title)).getText().toString());
        tapRow((RecyclerView) pictures.findViewById(R.id.recyclerView), 0);
        // Tapping the picture finishes the picture list at once, with a file Uri of the picture's
        // path as its result data.
        assertTrue(pictures.isFinishing());
        Intent picked = shadowOf(pictures).getResultIntent();
        assertEquals(Uri.fromFile(new File(picture)), picked.getData());

        // the results travel back: picture list -> folder list -> profile tab, which uploads it
        shadowOf(folders).receiveResult(toPictures, Activity.RESULT_OK, picked);
        // Receiving the picture makes the folder list finish as well, passing its own result on.
        assertTrue(folders.isFinishing());
        // The folder list's result intent is forwarded to home against the intent home started it
        // with.
        shadowOf(home).receiveResult(toFolders, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        // Success is a non-empty head URL on the cached user; both a null and an empty URL keep
        // the test waiting.
        waitFor(() -> MyPubCache.getInstance().getUser().getHeadUrl() != null
                && MyPubCache.getInstance().getUser().getHeadUrl().length() > 0);
    }

    @Test
    public void anotherUsersKeyCannotOpenAPhoto() {
        // The owner's name is kept so the test can log in as the owner again after the second
        // user.
        String owner = registerUser();
        logIn(owner);
        openAlbumTab();
        FileInfo row = encryptPhonePhotos(1).get(0);
        String ats = track(row.getEncryptPath());
        track(row.getEncryptThumb());
        // System.nanoTime makes the output file name unique, so no earlier run's file can make the
        // exists checks pass.
        String out = track(BaseConstant.DIR_TMP_PATH + "other-" + System.nanoTime() + ".jpg");

        logIn(registerUser());
        // Under the second user's key, decrypt returns 2 and writes no output file.
        assertEquals(2, CryptManager.getInstance().decrypt(ats, out));
        assertFalse(new File(out).exists());

        // the owner, logged in again, still reads it
        logIn(owner);
        // The encrypted file is still non-empty after the refused attempt, so the refusal did not
        // damage it.
        assertNotEquals(0, new File(ats).length());
        // Back under the owner's key, decrypt returns 0 and writes the output file.
        assertEquals(0, CryptManager.getInstance().decrypt(ats, out));
        assertTrue(new File(out).exists());
    }
}
