// Stand-in for the RongCloud IM SDK: JSON-over-HTTP calls to the IM relay of the server replacement.
package io.rong.imlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The relay lives at System.getProperty("antush.server") + "im/". Non-2xx answers throw
 * Relay.HttpError carrying the status; a reply body of {"error":N} throws it with N.
 */
final class Relay {

    static final class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("IM relay answered " + code);
            this.code = code;
        }
    }

    private Relay() {
    }

    private static String base() throws IOException {
        String server = System.getProperty("antush.server");
        if (server == null || server.length() == 0) {
            throw new IOException("antush.server is not set");
        }
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        return server + "im/";
    }

    static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        return call("POST", path, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject get(String pathAndQuery) throws IOException, JSONException {
        return call("GET", pathAndQuery, null);
    }

    private static JSONObject call(String method, String path, byte[] body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : read(in);
            if (code < 200 || code >= 300) {
                throw new HttpError(code);
            }
            JSONObject json = text.length() == 0 ? new JSONObject() : new JSONObject(text);
            if (json.has("error")) {
                throw new HttpError(json.optInt("error", -1));
            }
            return json;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
