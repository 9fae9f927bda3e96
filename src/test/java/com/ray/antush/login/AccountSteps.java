package com.ray.antush.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.stubserver.StubServer;
import com.ray.antush.ui.BTestSupport;
import com.ray.antush.utils.Utils;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens: type, tap, draw a gesture; and direct backend calls. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** Starts the program on a first run and returns the guide, on its last page. */
    static GuidActivity openGuide() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        GuidActivity guide = startNext(welcome);
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        return guide;
    }

    /** A view on the guide's page of this index. */
    static View guidePage(GuidActivity guide, int index) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuidFragment && f.getArguments().getInt("index") == index) {
                return f.getView();
            }
        }
        throw new AssertionError("no guide page " + index);
    }

    /** From the program's start through the guide to the login screen. */
    static LoginActivity openLogin() {
        GuidActivity guide = openGuide();
        guidePage(guide, 2).findViewById(R.id.mGuidLoginBtn).performClick();
        return startNext(guide);
    }

    /** From the program's start through the guide to the register screen. */
    static RegisterActivity openRegister() {
        GuidActivity guide = openGuide();
        guidePage(guide, 2).findViewById(R.id.mGuidRegistBtn).performClick();
        return startNext(guide);
    }

    /** Logs in with the password on the login screen; returns the gesture-set screen it opens. */
    static GestureSetActivity logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.mLoginAccountEdt, phone);
        type(login, R.id.mLoginPasswordEdt, pwd);
        click(login, R.id.mLoginLogBtn);
        waitUntilStarted(login);
        return startNext(login);
    }

    /** Draws the new gesture twice; returns what the screen starts next (home). */
    static Intent setGesture(GestureSetActivity gesture, int... cells) {
        draw(gesture, cells);
        draw(gesture, cells);
        Intent next = shadowOf(gesture).getNextStartedActivity();
        assertNotNull("gesture not taken", next);
        return next;
    }

    /**
     * A registered user logged in through the app from the program's start, with the gesture set:
     * what a later start unlocks with the gesture.
     */
    static Intent registerAndLogIn(StubServer server, String phone, String pwd, int... cells) {
        registerOnServer(server, phone, pwd);
        return setGesture(logIn(openLogin(), phone, pwd), cells);
    }

    /** Runs the main looper until the activity has started another one (replies come from workers). */
    static void waitUntilStarted(Activity a) {
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(a).peekNextStartedActivity() == null) {
            assertTrue("nothing started by " + a, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from, next);
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    static void click(Activity a, int id) {
        assertTrue("click " + a.getResources().getResourceEntryName(id), a.findViewById(id).performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a gesture through the given cells (0-8, row by row) with the finger. */
    static void draw(Activity a, int... cells) {
        BTestSupport.draw(a, R.id.mLocusPwdView, cells);
    }

    /** The md5 the app keeps for a gesture drawn through these cells. */
    static String gestureMd5(int... cells) {
        return BTestSupport.gestureMd5(cells);
    }

    /** One backend call as the app makes it; returns the decoded reply. */
    static JsonObject api(int code, String json) {
        return JsonParser.parseString(AppTestBase.api(code, json)).getAsJsonObject();
    }

    /** Registers a phone on the backend with its SMS code; returns the user. */
    static JsonObject registerOnServer(StubServer server, String phone, String pwd) {
        JsonObject sent = api(2, "{\"name\":\"" + phone + "\",\"type\":1}");
        assertEquals(sent.toString(), 1, sent.get("result").getAsInt());
        JsonObject reg = api(4, "{\"name\":\"" + phone + "\",\"pwd\":\"" + Utils.md5(pwd)
                + "\",\"valcode\":\"" + server.lastSmsCode(phone) + "\",\"devType\":1,\"type\":1}");
        assertEquals(reg.toString(), 1, reg.get("result").getAsInt());
        return reg.getAsJsonObject("data");
    }
}
