package com.ray.antush.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ray.antush.AppTestBase;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.album.MediaStoreStandIn;
import com.ray.antush.bean.EncryptList;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.DBManager;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.model.FileInfo;
import com.ray.antush.photo.fragment.LocalPhotoFragment;
import com.ray.antush.share.adapter.MessageAdapter;
import com.ray.antush.util.ExternalUtil;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.Base64;
import com.ray.antush.utils.Utils;
import com.ray.core.util.CryptUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of version B's album, encrypt and sharing tests: B users (from B's register
 * screens, signed in on the device the way B's login and its certificate request keep a user),
 * other users played through the server's API and IM relay, the phone's photos (A's media store
 * stand-in, files under /mnt/sdcard removed afterwards), and the screens' rows.
 */
public abstract class AlbumBTestSupport extends AppTestBase {

    static final String PWD = "album456";

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000) * 10);

    protected Context context;

    /** The original bytes of each photo put into the phone, by path. */
    protected final Map<String, byte[]> photos = new HashMap<>();

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<String> signedIn = new ArrayList<>();
    private Set<String> sfBefore;

    /** A user of the server: a B user on this device, or the far side of a chat (relay calls). */
    static final class BUser {
        String uid, guid, aaNo, tel, userName, token, key, keyPwd, pub, session;

        void connect() throws Exception {
            session = relay("connect", new JSONObject().put("token", token)).getString("session");
        }

        /** Sends a message to the user of the guid, as B's chat sends it (RC:AtsMessage). */
        void send(String toGuid, AtsMessage content) throws Exception {
            String tag = content.getClass().getAnnotation(io.rong.imlib.MessageTag.class).value();
            relay("send", new JSONObject().put("token", token).put("type", "PRIVATE").put("targetId", toGuid)
                    .put("objectName", tag).put("content", java.util.Base64.getEncoder().encodeToString(content.encode())));
        }

        /** Polls the relay until a message with the object name (and the match) arrives. */
        JSONObject await(final String objectName, final Predicate<JSONObject> match) {
            final List<JSONObject> found = new ArrayList<>();
            waitFor(() -> {
                try {
                    JSONArray list = new JSONObject(http("im/poll?token=" + URLEncoder.encode(token, "UTF-8")
                            + "&session=" + URLEncoder.encode(session, "UTF-8"), null, null)).getJSONArray("messages");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject m = list.getJSONObject(i);
                        if (objectName.equals(m.getString("objectName")) && match.test(m)) {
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
    }

    static byte[] content(JSONObject relayed) throws Exception {
        return java.util.Base64.getDecoder().decode(relayed.getString("content"));
    }

    static JSONObject relay(String op, JSONObject body) throws Exception {
        return new JSONObject(http("im/" + op, "application/json", body.toString()));
    }

    @Before
    public void setUpPhone() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sfBefore = filesUnder(new File(Constant.DIR_SF_PATH));
    }

    /** Every test is a fresh app process: screens close, IM stops, the process-wide lists go. */
    @After
    public void closeApp() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        RongIMUtil.getInstance(context).disconnect();
        clearStatic(RongIMUtil.class, "instance");
        clearStatic(EncryptList.class, "instance");
        clearStatic(ExternalUtil.class, "instance");
        for (String uid : signedIn) {
            for (FileInfo row : FileInfoDAO.getInstance(context).query2(uid, "1", null, 0, 100)) {
                new File(row.getEncryptPath()).delete();
                new File(row.getEncryptThumb()).delete();
            }
        }
        DBManager.getInstance().closeDatabase();
        for (String path : photos.keySet()) {
            new File(path).delete();
        }
        for (String path : filesUnder(new File(Constant.DIR_SF_PATH))) {
            if (!sfBefore.contains(path)) {
                new File(path).delete();
            }
        }
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static Set<String> filesUnder(File dir) {
        Set<String> out = new HashSet<>();
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    out.addAll(filesUnder(f));
                } else {
                    out.add(f.getPath());
                }
            }
        }
        return out;
    }

    // ---- users ----

    /** A phone number of this helper's range, unique in this JVM. */
    static String newPhone() {
        return "1582" + String.format("%07d", SEQ.incrementAndGet() % 10000000);
    }

    /** One call of A's protocol; fails the test on a refusal, returns the reply's data. */
    static Object call(int code, JSONObject data) throws Exception {
        JSONObject reply = new JSONObject(api(code, data.toString()));
        assertEquals(reply.optString("msg"), 1, reply.getInt("result"));
        return reply.opt("data");
    }

    /** The account of the phone as the server hands it out at a login (A's code 11). */
    static BUser account(String phone) throws Exception {
        JSONObject u = (JSONObject) call(11, new JSONObject().put("name", phone).put("pwd", Utils.md5(PWD)));
        BUser b = new BUser();
        b.uid = u.getString("userId");
        b.guid = u.getString("guid");
        b.aaNo = u.getString("aaNo");
        b.tel = phone;
        b.userName = u.getString("userName");
        b.token = u.getString("token");
        b.key = u.getString("key");
        b.keyPwd = u.getString("pwd");
        b.pub = u.getString("pubInfo");
        return b;
    }

    /** A new B user, made through B's register screens with a gesture set (BTestSupport). */
    static BUser signUp() throws Exception {
        UserInfo user = BTestSupport.newBUser(PWD, 0, 1, 2, 5, 8);
        BUser b = account(user.getTel());
        assertEquals(user.getuId(), b.uid);
        return b;
    }

    /** Another user, registered through the server's API only (the far side of a chat). */
    static BUser peer() throws Exception {
        String phone = newPhone();
        call(2, new JSONObject().put("name", phone).put("type", 1));
        call(4, new JSONObject().put("name", phone).put("pwd", Utils.md5(PWD)).put("valcode", server.lastSmsCode(phone)));
        return account(phone);
    }

    /** a asks b to be friends, b accepts. */
    static void befriend(BUser a, BUser b) throws Exception {
        call(21, new JSONObject().put("uid", a.uid).put("tel", b.tel).put("type", 0));
        call(22, new JSONObject().put("uid", b.uid).put("friendId", a.uid));
    }

    /**
     * The B user becomes the device's signed-in user, kept the way B's login keeps one (its row
     * with the IM token, the session fields, the gesture passed) and with the key material its
     * certificate request (RequestHandler.getUserCert, code 13) stores and opens CryptUtil with.
     */
    BUser signIn(BUser b) {
        RongIMUtil.getInstance(context).disconnect();
        UserInfo user = MyLocalInfo.getUserInfo(context);
        user.setLoginName(b.tel);
        user.setLoginPwd(Utils.md5(PWD));
        user.setuId(b.uid);
        user.setAaNo(b.aaNo);
        user.setGuid(b.guid);
        user.setUserName(b.userName);
        user.setTel(b.tel);
        user.setToken(b.token);
        MyLocalInfo.saveUserInfo(context, user, false);
        MyLocalInfo.setGestureGuard(context, true);
        MyLocalInfo.key = b.key;
        MyLocalInfo.keyPwd = b.keyPwd;
        UserInfoDao.getInstance(context).updateKey(b.uid, b.key, b.pub, b.keyPwd);
        assertEquals(0, CryptUtil.init(Base64.decode(MyLocalInfo.key), MyLocalInfo.keyPwd));
        signedIn.add(b.uid);
        return b;
    }

    /** The user's encrypted photos, newest first. */
    List<FileInfo> rows(BUser b) {
        return FileInfoDAO.getInstance(context).query2(b.uid, "1", null, 0, 100);
    }

    /**
     * B's IM connection is up for the signed-in user: RongIMUtil has a client and the IM
     * stand-in holds a relay session for the user's token (init alone already sets isInit).
     */
    static boolean imConnected() {
        try {
            Field token = io.rong.imlib.RongIMClient.class.getDeclaredField("token");
            Field session = io.rong.imlib.RongIMClient.class.getDeclaredField("session");
            token.setAccessible(true);
            session.setAccessible(true);
            synchronized (io.rong.imlib.RongIMClient.class) {
                return RongIMUtil.client != null && MyLocalInfo.rongyunToken.equals(token.get(null))
                        && session.get(null) != null;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- the phone's photos ----

    /** A real JPEG in the phone's camera folder, listed in the media store. */
    String addPhonePhoto(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        byte[] data = out.toByteArray();
        String name = "IMG_" + newPhone() + ".jpg";
        new File(Constant.DIR_MEDIA_IMG_PATH).mkdirs();
        String path = Constant.DIR_MEDIA_IMG_PATH + name;
        Files.write(new File(path).toPath(), data);
        photos.put(path, data);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, data.length);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        assertNotNull(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return path;
    }

    static boolean isPlainJpeg(File file) throws IOException {
        byte[] head = Files.readAllBytes(file.toPath());
        return head.length > 1 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8;
    }

    // ---- screens ----

    /** Starts a screen as the host does. */
    <T extends Activity> T start(Class<T> cls, Intent intent) {
        return launch(cls, intent).get();
    }

    <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        screens.add(c);
        c.setup();
        layOut(c.get());
        return c;
    }

    /** Starts the screen that the given one asked for, as the system would. */
    <T extends Activity> T next(Activity from) {
        return this.<T>launchNext(from).get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> launchNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * B's share list, reached as B's user reaches it: from B's main screen (whose start connects
     * the IM) by its share button.
     */
    ActivityController<ShareActivity> openShareList() {
        EncryptActivity main = start(EncryptActivity.class, new Intent());
        waitFor(AlbumBTestSupport::imConnected);
        main.findViewById(R.id.share_activity).performClick();
        return launchNext(main);
    }

    /** Lays the screen out (lists make their rows, pagers their pages) and runs the main looper. */
    static void layOut(Activity a) {
        idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Every view with the id under the root, depth first. */
    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(all(g.getChildAt(i), id));
            }
        }
        return out;
    }

    /**
     * B's main screen on its local page, once the page lists the phone's photo folders.
     */
    LocalPhotoFragment openLocalPage(final EncryptActivity main, final int folders) {
        main.findViewById(R.id.localtitle_Btn).performClick();
        waitFor(() -> {
            layOut(main);
            LocalPhotoFragment f = main.adapter2.localPhotoFragment;
            return f != null && f.getView() != null && folderList(f).getAdapter().getCount() == folders;
        });
        return main.adapter2.localPhotoFragment;
    }

    static ListView folderList(LocalPhotoFragment f) {
        return (ListView) f.getView().findViewById(R.id.fragment_local_picture);
    }

    static GridView photoGrid(LocalPhotoFragment f) {
        return (GridView) f.getView().findViewById(R.id.fragment_local_gridview);
    }

    /**
     * On B's main screen: opens the camera folder on the local page, picks all its n photos and
     * encrypts them; returns the user's encrypted rows once all are done.
     */
    List<FileInfo> encryptOnMainScreen(EncryptActivity main, BUser me, final int n) {
        LocalPhotoFragment local = openLocalPage(main, 1);
        folderList(local).performItemClick(null, 0, 0);
        final GridView grid = photoGrid(local);
        assertEquals(n, grid.getAdapter().getCount());
        main.findViewById(R.id.chooseBtn).performClick();
        for (int i = 0; i < n; i++) {
            grid.performItemClick(null, i, i);
        }
        local.getView().findViewById(R.id.encrypt_activity_decode).performClick();
        waitFor(() -> rows(me).size() == n && grid.getAdapter().getCount() == 0);
        idle();
        return rows(me);
    }

    /** The message rows B's chat shows (the list laid out), by their holders. */
    static List<MessageAdapter.ViewHolder> messageRows(ShareDialoguActivity chat) {
        layOut(chat);
        ListView list = (ListView) chat.findViewById(R.id.messageListview);
        List<MessageAdapter.ViewHolder> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof MessageAdapter.ViewHolder) {
                out.add((MessageAdapter.ViewHolder) tag);
            }
        }
        return out;
    }

    /** The HTTP status of a file's address on the server replacement. */
    static int status(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                return c.getResponseCode();
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app goes to the background: none of its processes is in the foreground any more (for
     * every context of the test, whose ActivityManager would otherwise add a foreground one).
     */
    void toBackground() {
        context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityController<?> c : screens) {
            c.get().getSystemService(Context.ACTIVITY_SERVICE);
        }
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(p);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
        assertFalse(RongIMUtil.isAppBroughtToBackground(context));
    }
}
