/*
 * Walks registration from RegisterActivity through RegisterFirstActivity and GestureSetActivity to
 * home. sendCode types the phone, taps send, checks the countdown label and returns the code the
 * test server recorded. The main test enters that code with a password, fills the profile, and
 * feeds an album pick and a cropped bitmap back as activity results. After waiting for the
 * uploaded avatar, it checks the user in MyPubCache, the file on the server, the server's own
 * record and the user saved in preferences. Two shorter tests cover a wrong code and a phone that
 * is already registered.
 */
package com.ray.antush.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.album.AlbumChooseLocalListActivity;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.model.User;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.core.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with the SMS code, fill in the profile with an avatar, set the gesture, reach home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestBase {

    /** Types the phone and asks for the code; returns the code the server "sent". */
    private String sendCode(RegisterActivity register, String phone) {
        AccountSteps.type(register, R.id.mLoginAccountEdt, phone);
        Button send = (Button) register.findViewById(R.id.mSendCodeBtn);
        // Clickable before sending; it stops being clickable while the countdown runs.
        assertTrue(send.isClickable());
        AccountSteps.click(register, R.id.mSendCodeBtn);
        waitFor(() -> !send.isClickable());
        // The label starts the countdown at 60 seconds right after sending.
        assertEquals("60秒", send.getText().toString());
        return server.lastSmsCode(phone);
    }

    @Test
    public void registerProfileAvatarGestureThenHome() throws Exception {
        String phone = "13800030001";
        RegisterActivity register = AccountSteps.openRegister();
        String code = sendCode(register, phone);
        // The server's codes are six characters long.
        assertEquals(6, code.length());
        AccountSteps.type(register, R.id.mCodeEdt, code);
        AccountSteps.type(register, R.id.mAccountPwdEdt, "secret1");
        AccountSteps.click(register, R.id.mNextBtn);
        // Next finishes the register screen and starts the profile screen once the server answers.
        // peek leaves the intent in place for startNext to consume.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertTrue(register.isFinishing());
        RegisterFirstActivity profile = AccountSteps.startNext(register);

        // nickname, sex, and a picture from the album, cropped by the phone's crop screen
        AccountSteps.type(profile, R.id.mNickNameText, "小明");
        // Choosing the woman button makes the user's sex "2", checked below.
        AccountSteps.click(profile, R.id.mWomanBtn);
        AccountSteps.click(profile, R.id.mHeadBtn);
        // The head button opens a dialog, and its choose-from-album entry starts the album picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.choosefromalbum).performClick();
        Intent album = shadowOf(profile).getNextStartedActivity();
        assertEquals(AlbumChooseLocalListActivity.class.getName(), album.getComponent().getClassName());
        // The album result carries a file URI, and the profile screen answers it with a crop
        // request.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/me.jpg")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // The crop intent is checked by its action only; its result is supplied below by hand.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        ImageView head = (ImageView) profile.findViewById(R.id.mHeadBtn);
        // The current drawable is kept so the change after the upload can be detected by identity.
        Drawable letterAvatar = head.getDrawable();
        // A blank 150 by 150 ARGB bitmap is returned in the data extra of the crop result.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // the uploaded picture replaces the letter avatar
        waitFor(() -> head.getDrawable() != letterAvatar);

        // mIntoBtn saves the profile and starts the next screen.
        AccountSteps.click(profile, R.id.mIntoBtn);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        User me = MyPubCache.getInstance().getUser();
        assertEquals("小明", me.getUserName());
        // Sex is stored as the string "2" for the woman choice.
        assertEquals("2", me.getSex());
        // The avatar URL must lie under the test server's files/ path; the message argument prints
        // the URL when it does not.
        assertTrue(me.getHeadUrl(), me.getHeadUrl().startsWith(server.baseUrl() + "files/"));
        // Opening the URL and reading one byte shows the upload stored a non-empty file.
        try (InputStream in = new URL(me.getHeadUrl()).openStream()) {
            assertTrue(in.read() >= 0);
        }
        // Call 11, given the phone and the MD5 of the password, returns the account under data.
        // This lets the nickname and avatar be checked on the server side too.
        JsonObject onServer = AccountSteps.api(11,
                "{\"name\":\"" + phone + "\",\"pwd\":\"" + com.ray.antush.utils.Utils.md5("secret1") + "\"}")
                .getAsJsonObject("data");
        assertEquals("小明", onServer.get("userName").getAsString());
        assertEquals(me.getHeadUrl(), onServer.get("headUrl").getAsString());

        // the gesture, drawn twice
        GestureSetActivity gesture = AccountSteps.startNext(profile);
        // First draw: the hint switches to the set-again text.
        AccountSteps.draw(gesture, 0, 1, 2, 5);
        assertEquals(gesture.getString(R.string.mDrawGesturePwdSetAgain),
                ((android.widget.TextView) gesture.findViewById(R.id.mHintText)).getText().toString());
        // A second, matching draw saves the gesture and starts home.
        AccountSteps.draw(gesture, 0, 1, 2, 5);
        Intent home = shadowOf(gesture).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        User saved = GsonUtil.toObject(PrefInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()), User.class);
        // Saved in the form gestureMd5 gives for the same points.
        assertEquals(AccountSteps.gestureMd5(0, 1, 2, 5), saved.getGesturePwd());
        assertEquals(phone, saved.getTel());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        RegisterActivity register = AccountSteps.openRegister();
        String code = sendCode(register, "13800030002");
        // Picks a value that never matches: 000000, or 111111 if the real code happens to be
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        AccountSteps.type(register, R.id.mCodeEdt, wrong);
        AccountSteps.type(register, R.id.mAccountPwdEdt, "secret1");
        AccountSteps.click(register, R.id.mNextBtn);
        waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        // The screen stays open for another try.
        assertFalse(register.isFinishing());
    }

    @Test
    public void phoneAlreadyRegisteredCannotGetCode() {
        // The phone is registered first, so the code request for it is refused.
        AccountSteps.registerOnServer(server, "13800030003", "secret1");
        RegisterActivity register = AccountSteps.openRegister();
        AccountSteps.type(register, R.id.mLoginAccountEdt, "13800030003");
        AccountSteps.click(register, R.id.mSendCodeBtn);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays clickable because no countdown started.
        assertTrue(((Button) register.findViewById(R.id.mSendCodeBtn)).isClickable());
    }
}
