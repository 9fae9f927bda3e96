package com.ray.antush.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ray.antush.AppTestBase;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.db.DBManager;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.RongManager;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.R;
import com.ray.antush.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messaging tests: the app user logs in through the app's own screens; the other side of each
 * chat is driven straight through the server's HTTP API and IM relay (Peer).
 */
public abstract class ImTestSupport extends AppTestBase {

    static final String PWD = "123456";

    /** The home screen of the last login, to move it through its life cycle. */
    static ActivityController<HomeActivity> homeController;

    /** A user of the server, played through its API (the far side of a chat). */
    static final class Peer {
        String userId, guid, token, tel, userName, pubInfo, session;

        void connect() throws Exception {
            JSONObject body = new JSONObject().put("token", token);
            session = relay("connect", body).getString("session");
        }

        /** Sends content to a user (PRIVATE, by guid) or a group (GROUP, by group id). */
        JSONObject send(String type, String targetId, MessageContent content) throws Exception {
            String tag = content.getClass().getAnnotation(io.rong.imlib.MessageTag.class).value();
            JSONObject body = new JSONObject().put("token", token).put("type", type).put("targetId", targetId)
                    .put("objectName", tag).put("content", Base64.getEncoder().encodeToString(content.encode()));
            return relay("send", body);
        }

        /** Polls until a message with the object name arrives (the main looper runs meanwhile). */
        JSONObject await(final String objectName, final Predicate<JSONObject> match) {
            final List<JSONObject> found = new ArrayList<>();
            waitFor(() -> {
                try {
                    JSONArray list = relayGet("poll?token=" + enc(token) + "&session=" + enc(session))
                            .getJSONArray("messages");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject m = list.getJSONObject(i);
                        if (objectName.equals(m.getString("objectName")) && (match == null || match.test(m))) {
                            found.add(m);
                        }
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return !found.isEmpty();
            });
            return found.get(0);
        }

        void blacklist(String op, String userGuid) throws Exception {
            relay("blacklist", new JSONObject().put("token", token).put("userId", userGuid).put("op", op));
        }
    }

    static byte[] content(JSONObject relayed) throws Exception {
        return Base64.getDecoder().decode(relayed.getString("content"));
    }

    // ---- the server's API ----

    /** One backend call; returns the reply's data, fails the test on a refusal. */
    static Object api(int code, JSONObject data) throws Exception {
        JSONObject reply = new JSONObject(api(code, data.toString()));
        assertEquals(reply.optString("msg"), 1, reply.getInt("result"));
        return reply.opt("data");
    }

    static Peer register(String phone) throws Exception {
        api(2, new JSONObject().put("name", phone).put("type", 1));
        JSONObject u = (JSONObject) api(4, new JSONObject().put("name", phone).put("pwd", Utils.md5(PWD))
                .put("valcode", server.lastSmsCode(phone)));
        Peer p = new Peer();
        p.userId = u.getString("userId");
        p.guid = u.getString("guid");
        p.token = u.getString("token");
        p.userName = u.getString("userName");
        p.pubInfo = u.getString("pubInfo");
        p.tel = phone;
        return p;
    }

    static void befriend(Peer a, Peer b) throws Exception {
        api(21, new JSONObject().put("uid", a.userId).put("tel", b.tel).put("type", 0));
        api(22, new JSONObject().put("uid", b.userId).put("friendId", a.userId));
    }

    static JSONObject relay(String op, JSONObject body) throws Exception {
        return new JSONObject(http("im/" + op, "application/json", body.toString()));
    }

    static JSONObject relayGet(String pathAndQuery) throws Exception {
        return new JSONObject(http("im/" + pathAndQuery, null, null));
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    // ---- the app's user ----

    /** Logs in through LoginActivity, sets a gesture and lands on HomeActivity with IM connected. */
    static HomeActivity login(Peer me) {
        // as WelcomeActivity does on start
        AppStatusTracker.getInstance().setAppStatus(0);
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        ((EditText) login.findViewById(R.id.mLoginAccountEdt)).setText(me.tel);
        ((EditText) login.findViewById(R.id.mLoginPasswordEdt)).setText(PWD);
        ((Button) login.findViewById(R.id.mLoginLogBtn)).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<GestureSetActivity> gestureController = Robolectric.buildActivity(
                GestureSetActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        loginController.pause().stop().destroy();
        GestureSetActivity gesture = gestureController.get();
        gesture.onComplete("01258");
        gesture.onComplete("01258");
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(gesture).getNextStartedActivity()).setup();
        gestureController.pause().stop().destroy();
        waitFor(() -> IMManager.getInstance().rongAlive());
        return homeController.get();
    }

    /** Opens a chat screen as the conversation list does. */
    static <T extends Activity> T openChat(Class<T> cls, String targetId) {
        Intent intent = new Intent().putExtra("key_chat_target_id", targetId);
        T chat = Robolectric.buildActivity(cls, intent).setup().get();
        idleFor(300);
        return chat;
    }

    /** Waits until the conversation list shows n rows, then taps row i and opens the chat. */
    static <T extends Activity> T openFromList(HomeActivity home, int n, int i) {
        waitFor(() -> rows(home, R.id.mConversationListView) == n);
        row(home, R.id.mConversationListView, i).performClick();
        T chat = startNext(home);
        idleFor(300);
        return chat;
    }

    /** Every test is a fresh app process: IM and the database stop, the IM singletons go. */
    @After
    public void stopIm() throws Exception {
        if (IMManager.getInstance() != null) {
            IMManager.getInstance().stopWork();
        }
        DBManager.getInstance().closeDatabase();
        clearStatic(IMManager.class, "instance");
        clearStatic(RongManager.class, "instance");
        Field init = RongManager.class.getDeclaredField("isInit");
        init.setAccessible(true);
        init.setBoolean(null, false);
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static int nextPhone;

    /** A phone number no other test uses (this area's prefix is 135). */
    static String phone() {
        return String.format("135%08d", ++nextPhone);
    }

    /** The list of a screen (by id), laid out so that its rows exist. */
    static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The view of row i of the list. */
    static View row(Activity activity, int listId, int i) {
        RecyclerView rv = list(activity, listId);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    static int rows(Activity activity, int listId) {
        return list(activity, listId).getAdapter().getItemCount();
    }
}
