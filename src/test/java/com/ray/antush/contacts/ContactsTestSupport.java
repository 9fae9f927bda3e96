package com.ray.antush.contacts;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the contacts and group tests: users on the server replacement, logging in. */
public abstract class ContactsTestSupport extends AppTestBase {

    protected static final String PWD = "secret12";
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 4000000));

    /** A fresh phone number of this area (1360...). */
    protected static String newPhone() {
        return "1360" + String.format("%07d", NEXT.incrementAndGet() % 10000000);
    }

    /** One call of the backend's API as the app makes it; returns the whole reply. */
    protected static JsonObject call(int code, JsonObject data) {
        return JsonParser.parseString(api(code, data.toString())).getAsJsonObject();
    }

    /** Like call, but the reply must be a success; returns its data (may be null). */
    protected static JsonObject ok(int code, JsonObject data) {
        JsonObject reply = call(code, data);
        assertEquals(reply.toString(), 1, reply.get("result").getAsInt());
        return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
    }

    /** Whether the user blacklisted the other in the IM relay. */
    protected static boolean blacklisted(JsonObject user, JsonObject other) {
        try {
            String body = json("token", user.get("token").getAsString(),
                    "userId", other.get("guid").getAsString(), "op", "status").toString();
            String reply = http("im/blacklist", "application/json", body);
            return JsonParser.parseString(reply).getAsJsonObject().get("blacklisted").getAsBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /** Registers a user through the API (code from the server's SMS log) and names it. */
    protected static JsonObject register(String phone, String name) {
        ok(2, json("name", phone, "type", 1));
        JsonObject user = ok(4, json("name", phone, "pwd", Utils.md5(PWD), "valcode", server.lastSmsCode(phone)));
        ok(16, json("uid", user.get("userId").getAsString(), "name", name));
        user.addProperty("userName", name);
        return user;
    }

    protected static String uid(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /** Makes two registered users friends: a asks by phone, b accepts. */
    protected static void befriend(JsonObject a, JsonObject b) {
        ok(21, json("uid", uid(a), "tel", b.get("tel").getAsString(), "type", 0));
        ok(22, json("uid", uid(b), "friendId", uid(a)));
    }

    /**
     * Starts the program (guide already seen), logs in through LoginActivity, draws the same
     * gesture twice and returns the home screen.
     */
    protected static HomeActivity loginToHome(String phone) {
        PrefInfoUtil.setVersionsCode(RuntimeEnvironment.getApplication(), 66);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        LoginActivity login = started(welcome, LoginActivity.class);
        ((EditText) login.findViewById(R.id.mLoginAccountEdt)).setText(phone);
        ((EditText) login.findViewById(R.id.mLoginPasswordEdt)).setText(PWD);
        login.findViewById(R.id.mLoginLogBtn).performClick();
        waitFor(login::isFinishing);
        GestureSetActivity gesture = startNext(login);
        gesture.onComplete("01258");
        gesture.onComplete("01258");
        idle();
        return startNext(gesture);
    }

    /** Home's contacts tab, by clicking its tab. */
    protected static void openFriendsTab(HomeActivity home) {
        ViewGroup tabs = home.findViewById(R.id.tab_indicator);
        tabs.getChildAt(1).performClick();
        idle();
    }

    /** Opens the given tab of home, opens its action menu and clicks the action with the id. */
    protected static void clickFab(HomeActivity home, int tab, int fabId) {
        ViewGroup tabs = home.findViewById(R.id.tab_indicator);
        tabs.getChildAt(tab).performClick();
        idle();
        com.ray.antush.widgets.fab.FloatingActionMenu menu = home.findViewById(R.id.fab_menu);
        menu.open(false);
        idle();
        View fab = menu.findViewById(fabId);
        assertNotNull("no action " + fabId, fab);
        fab.performClick();
        idle();
    }

    /** Clicks the toolbar menu item with the id, as a tap on it would. */
    protected static void clickMenu(Activity activity, int itemId) {
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull("no menu item " + itemId, toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types the text into the open name dialog and confirms it. */
    protected static void enterName(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText(text);
        dialog.findViewById(R.id.ok_Btn).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the visible TextViews under the view, depth first. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Lays out a RecyclerView so its rows exist, and returns the row views. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        idle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The first row whose texts contain the text, or null. */
    protected static View rowWith(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) return row;
        }
        return null;
    }

    protected static Button button(View row, int id) {
        Button b = row.findViewById(id);
        assertNotNull(b);
        return b;
    }

    protected static <T extends Activity> T started(Activity from, Class<T> cls) {
        android.content.Intent next = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return startNext(from);
    }
}
