/*
 * Checks the profile and settings screens end to end against the test server. Profile edits go
 * through the camera and crop intents, the name and sex dialogs and a save. The saved user is then
 * read back from the server, UserInfoDao and MyLocalInfo. The mail dialog and the feedback screen
 * are judged by what the server holds afterwards, and the reminder screen by reopening it after
 * each tap.
 */
package com.ray.antush.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ray.antush.AppTestBase;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.view.ProtectMailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import static com.ray.antush.ui.BTestSupport.click;
import static com.ray.antush.ui.BTestSupport.serverUser;
import static com.ray.antush.ui.BTestSupport.str;
import static com.ray.antush.ui.BTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Version B's profile (PersonalActivity), protection mail (view/ProtectMailDialog), feedback
 * (TalkActivity) and share reminders (ShareRemindActivity).
 */
@RunWith(BRobolectricTestRunner.class)
public class ProfileSettingsTest extends AppTestBase {

    private static final int[] GESTURE = {0, 1, 2, 5};

    @Test
    public void nameSexAndAvatarReachTheServer() throws Exception {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        // backTo decides where the screen goes after a save, and the test later expects
        // ShareActivity to be started.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("backTo", "shareActivity");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, open).setup().get();

        // a picture from the camera, cropped by the phone's crop screen; the screen opens again with it
        click(personal, R.id.activity_personal_tx_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.takepicture).performClick();
        Intent camera = shadowOf(personal).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // Answering the camera intent with an empty result leads the screen to start the crop
        // intent that is read next.
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(personal).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // A 150 by 150 bitmap comes back in the data extra as the cropped head.
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The screen restarts itself with the cropped head, so the rest of the test works on this
        // new activity instead of personal.
        PersonalActivity withHead = startNext(personal);

        // the name, in its dialog, and the sex
        click(withHead, R.id.modify_iv);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_nickname)).setText("小红");
        nameDialog.findViewById(R.id.ok_Btn).performClick();
        assertEquals("小红", ((TextView) withHead.findViewById(R.id.activity_personal_et)).getText().toString());
        click(withHead, R.id.sex_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman_layout).performClick();
        assertEquals("女", ((TextView) withHead.findViewById(R.id.sex_tv)).getText().toString());

        click(withHead, R.id.activity_personal_button);
        // The first save may fail when no upload token has been fetched yet. In that case the
        // branch waits for a non-empty HEAD token and saves again, so both paths end with the
        // screen finishing.
        if (!withHead.isFinishing()) {
            // no upload token yet: the screen asked for one; the user saves again
            assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());
            waitFor(() -> ConstantEnum.QiniuConfig.HEAD.getToken() != null
                    && !ConstantEnum.QiniuConfig.HEAD.getToken().isEmpty());
            click(withHead, R.id.activity_personal_button);
        }
        assertTrue(withHead.isFinishing());
        assertEquals(ShareActivity.class.getName(),
                shadowOf(withHead).getNextStartedActivity().getComponent().getClassName());

        // headUrl is written on the server only after the upload, so the test polls the user until
        // it appears before checking the other fields.
        waitFor(() -> str(serverUser(me.getTel(), "secret1"), "headUrl") != null);
        JsonObject onServer = serverUser(me.getTel(), "secret1");
        assertEquals("小红", str(onServer, "userName"));
        // The woman option is stored as sex 2, on the server here and on the phone below.
        assertEquals("2", str(onServer, "sex"));
        String head = str(onServer, "headUrl");
        // The head must be served under the test server's files path, and reading one byte shows
        // that the stored file is there and not empty.
        assertTrue(head, head.startsWith(server.baseUrl() + "files/"));
        try (InputStream in = new URL(head).openStream()) {
            assertTrue(in.read() >= 0);
        }
        // the server's answer is kept on the phone too
        waitFor(() -> "小红".equals(UserInfoDao.getInstance(withHead).getUserInfo().getUserName()));
        assertEquals("2", UserInfoDao.getInstance(withHead).getUserInfo().getSex());
        assertEquals("小红", MyLocalInfo.uname);
    }

    @Test
    public void protectionMailIsSavedOnTheServer() {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        AccountSafetyActivity safe = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        // The dialog is built directly in modify mode for this user's uid, over the account safety
        // screen, instead of being opened from a button.
        ProtectMailDialog dialog = new ProtectMailDialog(safe, ProtectMailDialog.flag_modify, me.getuId(),
                "密保邮箱", "找回密码时使用", null);
        dialog.show();

        ((EditText) dialog.findViewById(R.id.mailEt)).setText("xiaohong@example.com");
        assertTrue(dialog.findViewById(R.id.dialog_confirmBtn).isEnabled());
        dialog.findViewById(R.id.dialog_confirmBtn).performClick();
        waitFor(() -> "密保邮箱设置成功".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(dialog.isShowing());
        assertEquals("xiaohong@example.com", server.protectMailOf(me.getuId()));
        assertEquals("xiaohong@example.com", UserInfoDao.getInstance(safe).getUserInfo().getEmail());
    }

    @Test
    public void feedbackReachesTheServer() {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).setup().get();

        type(talk, R.id.activity_talk_edit, "相册打开有点慢");
        click(talk, R.id.rightBtn);
        // Both the screen finishing and the success toast are awaited before the server's feedback
        // list is read.
        waitFor(() -> talk.isFinishing() && "吐槽成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one entry, equal to the typed text, must be stored for this user.
        assertEquals(Collections.singletonList("相册打开有点慢"), server.feedbackOf(me.getuId()));
    }

    @Test
    public void reminderSettingsReadBackAsSet() {
        BTestSupport.newBUser("secret1", GESTURE);
        // a first opening shows all on; each setting reads back as set on the next opening
        ShareRemindActivity remind = openRemind();
        assertEquals("111", boxes(remind));
        // Tapping shake on a screen with everything on turns off only shake, which reads back as
        // 110.
        remind.findViewById(R.id.activity_share_shake).performClick();
        remind = openRemind();
        assertEquals("sound only", "110", boxes(remind));
        remind.findViewById(R.id.activity_share_shake).performClick();
        remind = openRemind();
        assertEquals("all on", "111", boxes(remind));
        // Turning remind off reads back as 000, so sound and shake are unchecked along with it.
        remind.findViewById(R.id.activity_share_remind).performClick();
        assertEquals("off", "000", boxes(openRemind()));
    }

    /**
     * Building a new activity on each call makes every check read the stored settings rather than
     * the screen that was just tapped.
     */
    private static ShareRemindActivity openRemind() {
        return Robolectric.buildActivity(ShareRemindActivity.class).setup().get();
    }

    /** The reminder screen's boxes remind, sound, shake: 1 checked, 0 not. */
    private static String boxes(Activity a) {
        // For example, remind and sound checked with shake unchecked gives 110.
        String out = "";
        for (int id : new int[]{R.id.activity_share_remind, R.id.activity_share_sound, R.id.activity_share_shake}) {
            out += ((CheckBox) a.findViewById(id)).isChecked() ? "1" : "0";
        }
        return out;
    }
}
