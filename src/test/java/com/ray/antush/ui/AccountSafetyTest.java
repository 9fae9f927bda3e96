/*
 * Drives the account safety screens of version B end to end through Robolectric, with each test
 * signing up a fresh user whose gesture is GESTURE and then acting only through the screens' own
 * buttons, text fields and gesture views. The phone change goes from ChangeBindPhoneActivity to
 * BindNewPhoneActivity and back to AccountSafetyActivity, and the server and the local UserInfoDao
 * row are both checked afterwards. The remaining tests cover redrawing the gesture, the show-track
 * box that sets LocusPassWordView.lineShow, and the guard that asks for the gesture again after a
 * long stay in the background.
 */
package com.ray.antush.ui;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ray.antush.AppTestBase;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.R;
import com.ray.antush.core.view.gesturepwd.LocusPassWordView;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.profile.BindNewPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.ray.antush.ui.BTestSupport.click;
import static com.ray.antush.ui.BTestSupport.draw;
import static com.ray.antush.ui.BTestSupport.gestureMd5;
import static com.ray.antush.ui.BTestSupport.newPhone;
import static com.ray.antush.ui.BTestSupport.serverUser;
import static com.ray.antush.ui.BTestSupport.smsCode;
import static com.ray.antush.ui.BTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From version B's account safety screen: change the bound phone (ChangeBindPhoneActivity) and the gesture (LocusPassActivity); its gesture guard. */
@RunWith(BRobolectricTestRunner.class)
public class AccountSafetyTest extends AppTestBase {

    /**
     * The gesture every test user is created with; later drawings of it unlock the guard or
     * confirm the old gesture.
     */
    private static final int[] GESTURE = {0, 1, 2, 5};

    @Test
    public void changeBoundPhoneWithCodesFromBothPhones() {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        String oldPhone = me.getTel();
        String newPhone = newPhone();
        ChangeBindPhoneActivity change = BTestSupport.openFromAccountSafety(R.id.account_phone);
        assertEquals(oldPhone, ((TextView) change.findViewById(R.id.inputphone_Edt)).getText().toString());

        // the bound phone gets a code first
        String registerCode = smsCode(oldPhone);
        click(change, R.id.sendCodeBtn);
        // The phone still holds the code from sign-up, so the test waits until the stored code
        // differs; reading it at once could return that old code.
        waitFor(() -> !registerCode.equals(smsCode(oldPhone)));
        type(change, R.id.inputcode_Edt, smsCode(oldPhone));
        click(change, R.id.nextBtn);
        // The next button only leads on once the server accepts the code, so the test polls until
        // a started screen is queued.
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        BindNewPhoneActivity bind = startNext(change);

        // then the new one, on the screen for the new phone
        type(bind, R.id.mPhoneNumberEdt, newPhone);
        click(bind, R.id.mSendCodeBtn);
        // Before the send, no code exists for the new number, so an empty value means the request
        // has not reached the server yet.
        waitFor(() -> !smsCode(newPhone).isEmpty());
        type(bind, R.id.mCodeEdt, smsCode(newPhone));
        click(bind, R.id.okBtn);
        waitFor(bind::isFinishing);

        // The server account now logs in with the new phone and the same password, and the old
        // phone no longer finds it.
        assertNotNull(serverUser(newPhone, "secret1"));
        assertNull(serverUser(oldPhone, "secret1"));
        UserInfo saved = UserInfoDao.getInstance(bind).getUserInfo();
        assertEquals(newPhone, saved.getTel());
        assertEquals(newPhone, saved.getLoginName());
        // the old change-phone screen closes; account safety opens again with the new number
        assertTrue(change.isFinishing());
        AccountSafetyActivity safe = startNext(bind);
        assertEquals(newPhone, ((TextView) safe.findViewById(R.id.account_tel)).getText().toString());
    }

    @Test
    public void changeGestureAfterTheOldOne() {
        UserInfo me = BTestSupport.newBUser("secret1", GESTURE);
        LocusPassActivity locus = BTestSupport.openFromAccountSafety(R.id.account_pattern);
        TextView title = (TextView) locus.findViewById(R.id.titleText);
        TextView hint = (TextView) locus.findViewById(R.id.locus_pass_tv);
        int[] newGesture = {6, 7, 8, 5, 2};

        // A wrong first drawing leaves the screen in its verify state, with the title and hint
        // unchanged.
        draw(locus, R.id.activity_locus_view, newGesture); // not the old one
        assertEquals("验证手势密码", title.getText().toString());
        assertEquals("请输入原解锁图案", hint.getText().toString());
        idleFor(600);
        draw(locus, R.id.activity_locus_view, GESTURE);
        assertEquals("设置手势密码", title.getText().toString());
        assertEquals("绘制解锁图案", hint.getText().toString());
        draw(locus, R.id.activity_locus_view, newGesture);
        assertEquals("确认解锁图案", hint.getText().toString());
        draw(locus, R.id.activity_locus_view, newGesture);

        assertTrue(locus.isFinishing());
        assertEquals("图案修改成功", ShadowToast.getTextOfLatestToast());
        // The saved gesture is stored as the MD5 of the cells, and it is the same user's row that
        // changes, not a new one.
        assertEquals(gestureMd5(newGesture), UserInfoDao.getInstance(locus).getUserInfo().getGesturePwd());
        assertEquals(me.getuId(), UserInfoDao.getInstance(locus).getUserInfo().getuId());
    }

    @Test
    public void showTrackSwitchShowsTheGesturePathWhenTicked() {
        BTestSupport.newBUser("secret1", GESTURE);
        AccountSafetyActivity safe = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        CheckBox showTrack = (CheckBox) safe.findViewById(R.id.account_button);
        // The box starts ticked, and each click flips the static lineShow flag that the gesture
        // view reads.
        assertTrue(showTrack.isChecked());
        showTrack.performClick();
        assertFalse(LocusPassWordView.lineShow);
        showTrack.performClick();
        assertTrue(LocusPassWordView.lineShow);
    }

    @Test
    public void lapsedGuardAsksForTheGestureAgain() {
        BTestSupport.newBUser("secret1", GESTURE);
        ActivityController<AccountSafetyActivity> safe = Robolectric.buildActivity(AccountSafetyActivity.class).setup();
        // the Home key, then 11 minutes away (the guard reads the wall clock)
        safe.pause().stop();
        safe.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        BTestSupport.idle();
        assertTrue(MyLocalInfo.getHomeDownTime(safe.get()) <= System.currentTimeMillis());
        // Moving the stored background time back by 11 minutes makes the absence look long enough
        // for the guard, without waiting in real time.
        MyLocalInfo.backgroundTime -= 11 * 60 * 1000;
        safe.restart();
        GestureLoginActivity gesture = startNext(safe.get());

        // One wrong drawing shows an error with the tries left but keeps the login screen open.
        draw(gesture, R.id.mLocusPwdView, 6, 7, 8, 5);
        assertEquals("密码错误,还有4次机会", ((TextView) gesture.findViewById(R.id.mErrorText)).getText().toString());
        idleFor(600);
        draw(gesture, R.id.mLocusPwdView, GESTURE);
        assertTrue(gesture.isFinishing());
        // Once the right gesture has been drawn, coming back to account safety starts no new guard
        // screen and leaves it open.
        safe.restart().start().resume();
        assertNull(shadowOf(safe.get()).getNextStartedActivity());
        assertFalse(safe.get().isFinishing());
    }
}
