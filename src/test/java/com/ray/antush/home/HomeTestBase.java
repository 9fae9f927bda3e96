package com.ray.antush.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.Utils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home and profile tests: a user registered on the server replacement, logged in through the
 * app's own screens (Welcome, Login, gesture setup) up to HomeActivity.
 */
public abstract class HomeTestBase extends AppTestBase {

    /** The gesture every test user draws: the top row and down the right side. */
    protected static final int[] GESTURE = {0, 1, 2, 5, 8};

    private static final AtomicInteger SEQ = new AtomicInteger(new Random().nextInt(900000));

    /** A phone number no other test uses (prefix 139). */
    protected static String newPhone() {
        return String.format("139%08d", (SEQ.incrementAndGet() * 7919L) % 100000000L);
    }

    /** Sends one request to the server replacement as the app's protocol does; returns the reply. */
    protected static JSONObject call(int code, String json) throws Exception {
        return new JSONObject(api(code, json));
    }

    /** Signs the user (by IM token) in at the IM relay as another device would. */
    protected static void imConnect(String token) throws Exception {
        imPost("im/connect", new JSONObject().put("token", token));
    }

    private static void imPost(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
    }

    /** Sends a private message from one user (by IM token) to another (by guid) through the IM relay. */
    protected static void imSend(String fromToken, String toGuid, MessageContent content) throws Exception {
        JSONObject body = new JSONObject();
        body.put("token", fromToken);
        body.put("type", "PRIVATE");
        body.put("targetId", toGuid);
        body.put("objectName", content.getClass().getAnnotation(MessageTag.class).value());
        body.put("content", java.util.Base64.getEncoder().encodeToString(content.encode()));
        imPost("im/send", body);
    }

    /** Registers a phone through the server's API (SMS code from the server's log). */
    protected static JSONObject register(String phone, String password) throws Exception {
        assertEquals(1, call(2, "{\"name\":\"" + phone + "\",\"type\":1,\"devType\":1}").getInt("result"));
        String code = server.lastSmsCode(phone);
        JSONObject reply = call(4, "{\"name\":\"" + phone + "\",\"pwd\":\"" + Utils.md5(password)
                + "\",\"valcode\":\"" + code + "\",\"devType\":1}");
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        return reply.getJSONObject("data");
    }

    /** The server's answer to a password login (code 11). */
    protected static JSONObject serverLogin(String phone, String password) throws Exception {
        return call(11, "{\"name\":\"" + phone + "\",\"pwd\":\"" + Utils.md5(password) + "\",\"devType\":1}");
    }

    /** Starts the program (not a first run) and waits for the login screen. */
    protected static LoginActivity startToLogin() {
        PrefInfoUtil.setVersionsCode(RuntimeEnvironment.getApplication(),
                Utils.getAppVersionCode(RuntimeEnvironment.getApplication()));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        return startNext(welcome);
    }

    /** Logs in on the login screen and waits for the screen it goes to. */
    protected static Activity login(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.mLoginAccountEdt)).setText(phone);
        ((EditText) login.findViewById(R.id.mLoginPasswordEdt)).setText(password);
        click(login.findViewById(R.id.mLoginLogBtn));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return startNext(login);
    }

    /** Welcome, login and gesture setup: ends on the home screen of a freshly logged-in user. */
    protected static ActivityController<HomeActivity> loginToHome(String phone, String password) {
        GestureSetActivity set = (GestureSetActivity) login(startToLogin(), phone, password);
        drawGesture(set, GESTURE);
        drawGesture(set, GESTURE);
        return startHome(set);
    }

    /** Starts the HomeActivity the given screen asked for and keeps its controller. */
    protected static ActivityController<HomeActivity> startHome(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle();
        return home;
    }

    /** Draws a pattern on the screen's LockPatternView (cells 0-8, row by row) with touches. */
    protected static void drawGesture(Activity activity, int... cells) {
        idle();
        View view = activity.findViewById(R.id.mLocusPwdView);
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float cell = Math.min(width, height) / 3f;
        float left = view.getPaddingLeft() + (width - cell * 3) / 2;
        float top = view.getPaddingTop() + (height - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + cell * (cells[i] % 3) + cell / 2;
            float y = top + cell * (cells[i] / 3) + cell / 2;
            MotionEvent event = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            if (i == cells.length - 1) {
                event = MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        idle();
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
