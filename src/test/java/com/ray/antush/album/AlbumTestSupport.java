package com.ray.antush.album;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.model.FileInfo;
import com.ray.antush.model.User;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Utils;
import com.ray.core.util.BaseConstant;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the album tests: the phone's media store with real photo files in it, a user
 * registered on the server replacement and logged in through the login screen, the home screen's
 * album tab, and cleaning up the files a test made under /mnt/sdcard.
 */
public abstract class AlbumTestSupport extends AppTestBase {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000) * 10);

    protected static final String PASSWORD = "album123";

    protected Context context;
    protected User user;
    protected ActivityController<HomeActivity> homeController;
    protected HomeActivity home;
    private final List<String> madeFiles = new ArrayList<>();

    @Before
    public void setUpPhone() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void cleanUpFiles() {
        if (user != null && FileInfoDAO.getInstance() != null) {
            try {
                for (FileInfo info : rows()) {
                    madeFiles.add(info.getEncryptPath());
                    madeFiles.add(info.getEncryptThumb());
                }
            } catch (RuntimeException ignored) {
                // database already closed
            }
        }
        for (String path : madeFiles) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    /** A phone number of this helper's range, unique in this JVM. */
    protected static String newPhone() {
        return "1370" + String.format("%07d", SEQ.incrementAndGet() % 10000000);
    }

    /** Remembers a file the test made (or the app will make) so that it is removed afterwards. */
    protected String track(String path) {
        madeFiles.add(path);
        return path;
    }

    // ---- the phone's photos ----

    /** A small real JPEG of the given size and colour. */
    protected static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes a photo into the phone's camera folder and lists it in the media store. */
    protected String addPhonePhoto(int width, int height) {
        String name = "IMG_" + newPhone() + ".jpg";
        String path = track(BaseConstant.DIR_MEDIA_IMG_PATH + name);
        new File(BaseConstant.DIR_MEDIA_IMG_PATH).mkdirs();
        byte[] data = jpeg(width, height, Color.rgb(200, 60, 90));
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, data.length);
        // each one a second newer than the one before
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + SEQ.incrementAndGet() % 100000);
        assertNotNull(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return path;
    }

    protected boolean inMediaStore(String path) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    protected static boolean isPlainJpeg(File file) throws IOException {
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            return in.read(head) == 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8;
        }
    }

    /** The signed-in user's secret album rows, hidden ones included. */
    protected ArrayList<FileInfo> rows() {
        return FileInfoDAO.getInstance().queryImagesByUid(user.getUserId(), false);
    }

    // ---- account ----

    /** Sends one request to the server replacement and waits for its reply. */
    private static void call(int code, JSONObject json) {
        final AtomicReference<String> outcome = new AtomicReference<>();
        Request request = RequestHelper.getRequest(code, json);
        request.setCallback(new AtsJsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                outcome.set("ok");
            }

            @Override
            public void onFailure(AppException e) {
                outcome.set("failed: " + e.getMessage());
            }
        });
        RequestManager.getInstance().performRequest(request);
        waitFor(() -> outcome.get() != null);
        assertTrue("request " + code + " " + outcome.get(), "ok".equals(outcome.get()));
    }

    /** Registers a new user through the server's API (codes 2 and 4). */
    protected static String registerUser() {
        String phone = newPhone();
        try {
            call(2, new JSONObject().put("name", phone).put("type", 1).put("devType", 1));
            call(4, new JSONObject().put("name", phone).put("pwd", Utils.md5(PASSWORD))
                    .put("valcode", server.lastSmsCode(phone)).put("type", 1).put("devType", 1));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return phone;
    }

    /**
     * Logs the phone's user in through the login screen and sets the gesture, which opens the
     * home screen (the app's own start after a login).
     */
    protected void logIn(String phone) {
        LoginActivity login;
        if (home == null) {
            // from the program's start: the splash screen leads to the login screen
            PrefInfoUtil.setVersionsCode(context, 66);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            idleFor(1100);
            login = startNext(welcome);
        } else {
            // the user on the home screen logs out first
            homeController.newIntent(new Intent(home, HomeActivity.class).putExtra("key_home_action", 1));
            idle();
            login = startNext(home);
        }
        ((EditText) login.findViewById(R.id.mLoginAccountEdt)).setText(phone);
        ((EditText) login.findViewById(R.id.mLoginPasswordEdt)).setText(PASSWORD);
        login.findViewById(R.id.mLoginLogBtn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        GestureSetActivity gesture = startNext(login);
        // the pattern drawn twice
        gesture.onComplete("01258");
        gesture.onComplete("01258");
        homeController = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(gesture).getNextStartedActivity()).setup();
        home = homeController.get();
        user = com.ray.antush.core.MyPubCache.getInstance().getUser();
        idle();
    }

    /** A new user, logged in, on the home screen's album tab. */
    protected void logInToAlbumTab() {
        logIn(registerUser());
        openAlbumTab();
    }

    protected void openAlbumTab() {
        View tabs = home.findViewById(R.id.tab_indicator);
        ((android.view.ViewGroup) tabs).getChildAt(2).performClick();
        idle();
        waitFor(() -> albumList() != null && albumList().getAdapter() != null);
        idle();
    }

    /** Leaves the home screen for another one (started by it) and comes back to it later. */
    protected void homeGoesBehind() {
        homeController.pause().stop();
    }

    protected void homeComesBack() {
        homeController.restart().resume();
        idle();
    }

    /** Opens the phone's album from the album tab's menu button. */
    protected LocalAblumActivity openPhoneAlbum() {
        home.findViewById(R.id.fab_album).performClick();
        homeGoesBehind();
        LocalAblumActivity local = startNext(home);
        RecyclerView grid = (RecyclerView) local.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return local;
    }

    /**
     * Puts n new photos into the phone and encrypts them through the phone's album screen, then
     * comes back to the album tab. Returns the rows, newest first.
     */
    protected ArrayList<FileInfo> encryptPhonePhotos(int n) {
        for (int i = 0; i < n; i++) {
            addPhonePhoto(64, 48);
        }
        LocalAblumActivity local = openPhoneAlbum();
        RecyclerView grid = (RecyclerView) local.findViewById(R.id.recyclerView);
        for (int i = 0; i < n; i++) {
            tapRow(grid, i);
        }
        local.findViewById(R.id.encryptImg_btn).performClick();
        waitFor(() -> rows().size() == n && grid.getAdapter().getItemCount() == 0);
        local.finish();
        homeComesBack();
        waitFor(() -> albumList().getAdapter().getItemCount() > n);
        return rows();
    }

    // ---- screens ----

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected RecyclerView albumList() {
        return (RecyclerView) home.findViewById(R.id.recyclerView);
    }

    /** Lays the list out so its rows exist as views. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        idle();
    }

    /** Taps the list row at the adapter position. */
    protected static void tapRow(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    protected static void tapMenu(Activity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }
}
