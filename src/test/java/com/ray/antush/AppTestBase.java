package com.ray.antush;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ray.antush.stubserver.StubServer;
import com.ray.antush.utils.DesEnc;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend's replacement once and points the app at it (MyApplication reads the
 * setting when Robolectric creates it for each test).
 */
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty(MyApplication.SERVER_PROPERTY, server.baseUrl());
    }

    /** Runs the main looper until the condition holds (network replies arrive from worker threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper's clock run on by the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** One backend call as the app makes it; returns the decoded reply (JSON text). */
    public static String api(int code, String json) {
        try {
            String body = "code=" + code + "&data=" + URLEncoder.encode(DesEnc.encode(json), "UTF-8");
            return DesEnc.decode(http("apicenter", "application/x-www-form-urlencoded", body).trim());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A request to the server replacement (GET without a body); returns the reply text. */
    public static String http(String path, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                in.transferTo(buf);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
