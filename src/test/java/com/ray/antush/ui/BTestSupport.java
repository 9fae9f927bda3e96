package com.ray.antush.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.AppTestBase;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.utils.Utils;
import com.ray.antush.widgets.gesturepwd.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Version B's users for the tests of B's screens, registered through B's own screens
 * (RegistActivity -> VerifyCodeActivity -> the gesture screen). Also what a user does on B's
 * screens (type, tap, draw a gesture) and a look at the server replacement.
 */
public final class BTestSupport extends AppTestBase {

    private static final AtomicInteger SEQ = new AtomicInteger();

    private BTestSupport() {
    }

    /** A phone number no test has used yet in this JVM (all B tests share one server). */
    public static String newPhone() {
        return String.format("1375%07d", SEQ.incrementAndGet());
    }

    /** The last SMS code the server "sent" to the phone (its /sms endpoint); "" when none. */
    public static String smsCode(String phone) {
        try {
            return AppTestBase.http("sms?phone=" + phone, null, null).trim();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * On a phone where nobody is signed in, types phone and password on B's register screen and
     * goes on to the code screen, which asks the server for a code as it opens; returns the code
     * screen once the code was sent.
     */
    public static VerifyCodeActivity openVerifyCode(String phone, String pwd) {
        // nobody is signed in on the phone, as after B's log out
        UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).delete();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.phone_number, phone);
        type(regist, R.id.password2_number, pwd);
        click(regist, R.id.regist_now);
        waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
        VerifyCodeActivity verify = startNext(regist);
        waitFor(() -> !smsCode(phone).isEmpty());
        return verify;
    }

    /**
     * Registers the phone through B's screens with the SMS code; the new user is saved on the
     * phone (UserInfoDao, MyLocalInfo) and the gesture screen comes next. Returns the new uid.
     */
    public static String registerB(String phone, String pwd) {
        gestureAfterRegister(phone, pwd);
        assertTrue(MyLocalInfo.uid != null && !MyLocalInfo.uid.isEmpty());
        return MyLocalInfo.uid;
    }

    private static Intent gestureAfterRegister(String phone, String pwd) {
        VerifyCodeActivity verify = openVerifyCode(phone, pwd);
        type(verify, R.id.codeNumEt, smsCode(phone));
        click(verify, R.id.verify_nextBtn);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(GestureSetActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * On the gesture screen that B's register or sign-in opened, draws the gesture twice; B's main
     * screen comes next.
     */
    public static void setGesture(Intent gestureScreen, int... gesture) {
        GestureSetActivity set = Robolectric.buildActivity(GestureSetActivity.class, gestureScreen).setup().get();
        draw(set, R.id.mLocusPwdView, gesture);
        draw(set, R.id.mLocusPwdView, gesture);
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(EncryptActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    /** A new user registered through B's screens, with the gesture drawn on the gesture screen. */
    public static UserInfo newBUser(String pwd, int... gesture) {
        setGesture(gestureAfterRegister(newPhone(), pwd), gesture);
        return MyLocalInfo.getUserInfo(RuntimeEnvironment.getApplication());
    }

    /** Opens B's account safety screen and, by its button, the screen behind it. */
    public static <T extends Activity> T openFromAccountSafety(int buttonId) {
        AccountSafetyActivity safe = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        click(safe, buttonId);
        return startNext(safe);
    }

    /** The user as the server has it (logging in with phone and password), or null when refused. */
    public static JsonObject serverUser(String phone, String pwd) {
        JsonObject reply = JsonParser.parseString(AppTestBase.api(11,
                "{\"name\":\"" + phone + "\",\"pwd\":\"" + Utils.md5(pwd) + "\"}")).getAsJsonObject();
        return reply.get("result").getAsInt() == 1 ? reply.getAsJsonObject("data") : null;
    }

    /** A field of a reply as text; null when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The md5 B keeps for a gesture drawn through these cells. */
    public static String gestureMd5(int... cells) {
        StringBuilder sb = new StringBuilder();
        for (int c : cells) {
            sb.append((char) ('0' + c));
        }
        return Utils.md5(sb.toString());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    public static void click(Activity a, int id) {
        assertTrue("click " + a.getResources().getResourceEntryName(id), a.findViewById(id).performClick());
        idle();
    }

    /** Draws a gesture through the given cells (0-8, row by row) on the gesture pad with the id. */
    public static void draw(Activity a, int padId, int... cells) {
        LockPatternView v = (LockPatternView) a.findViewById(padId);
        int width = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        int height = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
        assertTrue("gesture pad not laid out", width > 0 && height > 0);
        float cell = Math.min(width, height) / 3f;
        float left = v.getPaddingLeft() + (width - cell * 3) / 2;
        float top = v.getPaddingTop() + (height - cell * 3) / 2;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + cell * (cells[i] % 3) + cell / 2;
            float y = top + cell * (cells[i] / 3) + cell / 2;
            touch(v, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) {
                touch(v, down, MotionEvent.ACTION_UP, x, y);
            }
        }
        idle();
    }

    private static void touch(LockPatternView v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
