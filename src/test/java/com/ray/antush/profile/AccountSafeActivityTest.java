/*
 * Drives the account-safety screen reached from the profile tab of a logged-in home, set up with
 * HomeTestBase's newPhone, register and loginToHome. The helpers at the end open the screen and
 * its rows by string-resource tag, fill password fields, find a switch inside a row and read view
 * text. deliverHomeAction hands an intent aimed at the singleTask HomeActivity back to its
 * controller with newIntent, because Robolectric only records started intents. Tests cover
 * changing the password, changing the phone with codes from both phones, changing the gesture, the
 * track toggle and logging out. Results are checked against the server, MyPubCache or preferences.
 */
package com.ray.antush.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.home.HomeTestBase;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.widgets.tab.TabIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account safety from the profile tab: password, phone, gesture, track toggle, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest extends HomeTestBase {

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        ActivityController<HomeActivity> home = loginToHome(phone, "secret1");
        ModifyPasswordActivity modify = openRow(openAccountSafe(home.get()), R.string.mModifyPassword);

        // The right old password plus the new one typed twice; the screen then starts HomeActivity
        // with a home action.
        fillPasswords(modify, "secret1", "secret2");
        waitFor(() -> shadowOf(modify).peekNextStartedActivity() != null);
        // The home action makes home start the login screen, which is returned here.
        LoginActivity login = deliverHomeAction(home, modify);

        ((EditText) login.findViewById(R.id.mLoginAccountEdt)).setText(phone);
        ((EditText) login.findViewById(R.id.mLoginPasswordEdt)).setText("secret1");
        // The old password is now refused with the password-error toast.
        click(login.findViewById(R.id.mLoginLogBtn));
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The new password gets past login to the gesture set screen.
        assertTrue(login(login, phone, "secret2") instanceof GestureSetActivity);
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        ModifyPasswordActivity modify = openRow(openAccountSafe(loginToHome(phone, "secret1").get()),
                R.string.mModifyPassword);

        fillPasswords(modify, "wrong-1", "secret2");
        // A wrong old password shows a toast and keeps the screen open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // The unchanged password still gets result 1 from serverLogin.
        assertEquals(1, serverLogin(phone, "secret1").getInt("result"));
    }

    @Test
    public void changePhoneWithCodesFromBothPhones() throws Exception {
        String oldPhone = newPhone();
        String newPhone = newPhone();
        register(oldPhone, "secret1");
        AccountSafeActivity safe = openAccountSafe(loginToHome(oldPhone, "secret1").get());
        ModifyBindPhoneActivity verify = openRow(safe, R.string.mRebindPhone);
        // The current phone is already filled in on the verify screen.
        assertEquals(oldPhone, text(verify, R.id.mLoginAccountEdt));

        // the old phone gets a code first
        String registerCode = server.lastSmsCode(oldPhone);
        click(verify.findViewById(R.id.mSendCodeBtn));
        // The code left over from registration is remembered, so this wait ends only once a new
        // code exists for the same phone.
        waitFor(() -> !registerCode.equals(server.lastSmsCode(oldPhone)));
        ((EditText) verify.findViewById(R.id.mCodeEdt)).setText(server.lastSmsCode(oldPhone));
        // The right old-phone code starts the bind-new-phone screen.
        click(verify.findViewById(R.id.nextBtn));
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        BindNewPhoneActivity bind = startNext(verify);

        // then the new one
        ((EditText) bind.findViewById(R.id.mPhoneNumberEdt)).setText(newPhone);
        click(bind.findViewById(R.id.mSendCodeBtn));
        // The new phone had no code before, so any non-null code shows the request went through.
        waitFor(() -> server.lastSmsCode(newPhone) != null);
        ((EditText) bind.findViewById(R.id.mCodeEdt)).setText(server.lastSmsCode(newPhone));
        click(bind.findViewById(R.id.okBtn));
        // The bind screen finishing is taken as the sign the change succeeded.
        waitFor(bind::isFinishing);

        // The cached user carries the new phone right away.
        assertEquals(newPhone, MyPubCache.getInstance().getUser().getTel());
        // The server logs in with the new phone and the same password, while the old phone now
        // gets result 0.
        assertEquals(1, serverLogin(newPhone, "secret1").getInt("result"));
        assertEquals(0, serverLogin(oldPhone, "secret1").getInt("result"));
    }

    @Test
    public void wrongCodeForOldPhoneIsRefused() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        ModifyBindPhoneActivity verify = openRow(openAccountSafe(loginToHome(phone, "secret1").get()),
                R.string.mRebindPhone);
        String registerCode = server.lastSmsCode(phone);
        click(verify.findViewById(R.id.mSendCodeBtn));
        waitFor(() -> !registerCode.equals(server.lastSmsCode(phone)));
        // A code that differs from the real one: 111111 if the real one is 000000, otherwise
        // 000000.
        String wrong = server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) verify.findViewById(R.id.mCodeEdt)).setText(wrong);
        click(verify.findViewById(R.id.nextBtn));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(verify).peekNextStartedActivity() == null);
    }

    @Test
    public void changeGestureThenUnlockWithTheNewOne() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        ModifyGestureActivity modify = openRow(openAccountSafe(loginToHome(phone, "secret1").get()),
                R.string.mChangeGestureLock);
        // Five points, different from GESTURE.
        int[] newGesture = {6, 7, 8, 5, 2};

        // The first draw must match the current gesture; anything else shows the old-gesture
        // error.
        drawGesture(modify, newGesture); // not the old one
        assertEquals(modify.getString(R.string.mOldGestureErrorMsg), text(modify, R.id.mErrorText));
        // Lets the error clear before the next draw.
        idleFor(600);
        // The correct old gesture, then the new one drawn twice to confirm, after which the screen
        // finishes.
        drawGesture(modify, GESTURE);
        drawGesture(modify, newGesture);
        drawGesture(modify, newGesture);
        assertTrue(modify.isFinishing());

        // start again: the old gesture is refused, the new one unlocks
        MyPubCache.init(RuntimeEnvironment.getApplication());
        // The cache is initialised again just above, as on a new start, before the splash is
        // built.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        GestureLoginActivity unlock = startNext(welcome);
        drawGesture(unlock, GESTURE);
        // The old gesture now counts as wrong, leaving 4 chances.
        assertEquals("密码错误,还有4次机会", text(unlock, R.id.mErrorText));
        idleFor(600);
        drawGesture(unlock, newGesture);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackToggleHidesTheGestureTrack() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        AccountSafeActivity safe = openAccountSafe(loginToHome(phone, "secret1").get());
        // Rows carry their string resource as tag, which is how this row is found.
        View row = safe.findViewById(R.id.mAccountSafeContainer).findViewWithTag(R.string.mShowGestureLockTrack);
        // The switch sits somewhere inside the row, so findSwitch searches the row's views for it.
        SwitchCompat toggle = findSwitch(row);
        // The track is shown by default.
        assertTrue(toggle.isChecked());

        // Clicking the row, not the switch, flips both the switch and the stored preference.
        click(row);
        assertFalse(toggle.isChecked());
        assertFalse(PrefInfoUtil.isShowGestureLockTrack(safe));
        click(row);
        assertTrue(toggle.isChecked());
        assertTrue(PrefInfoUtil.isShowGestureLockTrack(safe));
    }

    @Test
    public void logOutGoesBackToLogin() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        ActivityController<HomeActivity> home = loginToHome(phone, "secret1");
        AccountSafeActivity safe = openAccountSafe(home.get());

        click(safe.findViewById(R.id.mAccountSafeContainer).findViewWithTag(R.string.mLogout));
        // Logging out asks for confirmation in a dialog first.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmBtn));
        assertTrue(safe.isFinishing());
        // The safety screen then starts home with a home action; handing it over is what finishes
        // home, and the login it opens is built too.
        deliverHomeAction(home, safe);

        assertTrue(home.get().isFinishing());
        assertEquals(0, AppStatusTracker.getInstance().getAppStatus());
        // The saved user info is cleared to an empty string.
        assertEquals("", PrefInfoUtil.getUserInfo(safe));
    }

    // ---- steps ----

    private static AccountSafeActivity openAccountSafe(HomeActivity home) {
        // Tab 3 shows the profile rows; the account-safety row starts AccountSafeActivity.
        TabIndicator tabs = home.findViewById(R.id.tab_indicator);
        click(tabs.getChildAt(3));
        click(home.findViewById(R.id.mSelfProfileContainer).findViewWithTag(R.string.mAccountSafe));
        return startNext(home);
    }

    /**
     * T is inferred from the caller's variable. If a row starts a different screen than expected,
     * the caller's assignment fails with a ClassCastException.
     */
    private static <T extends Activity> T openRow(AccountSafeActivity safe, int rowId) {
        click(safe.findViewById(R.id.mAccountSafeContainer).findViewWithTag(rowId));
        return startNext(safe);
    }

    /**
     * The new password goes into both the new and confirm fields before complete is tapped.
     */
    private static void fillPasswords(ModifyPasswordActivity modify, String old, String pwd) {
        ((EditText) modify.findViewById(R.id.mOldPwdText)).setText(old);
        ((EditText) modify.findViewById(R.id.mNewPwdText)).setText(pwd);
        ((EditText) modify.findViewById(R.id.mConfirmPwdText)).setText(pwd);
        click(modify.findViewById(R.id.mCompleteBtn));
    }

    /** The screen asked HomeActivity (singleTask) for an action: hand it over; returns the login it opens. */
    private static LoginActivity deliverHomeAction(ActivityController<HomeActivity> home, Activity from) {
        // The screen's started intent must target HomeActivity with key_home_action 1.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("key_home_action", -1));
        // newIntent passes the intent to the running home as Android would for a singleTask
        // activity, and idle lets the work it triggers run.
        home.newIntent(intent);
        idle();
        return startNext(home.get());
    }

    private static SwitchCompat findSwitch(View view) {
        // Depth-first search: the view itself first, then each child in order. The first
        // SwitchCompat found wins, and null is returned when there is none.
        if (view instanceof SwitchCompat) {
            return (SwitchCompat) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwitchCompat found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view with this id must be a TextView, and an EditText counts as one.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
