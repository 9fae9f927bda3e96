package com.ray.antush.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers: app version, md5, toasts, phone numbers, dp; for version B also the server's
 * address, the network state and the device's flag.
 */
public class Utils {

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lower-case hex md5 of the UTF-8 text; "" for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void toastShortMsg(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Normalises a number from the phone book: drops spaces, dashes, brackets and a +86 / 0086
     * prefix. Returns the 11-digit mobile number, or null when it is not one.
     */
    public static String checkPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String n = number.replaceAll("[\\s\\-()]", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        } else if (n.startsWith("86") && n.length() == 13) {
            n = n.substring(2);
        }
        return com.ray.core.util.StringUtils.isMatchPhone(n) ? n : null;
    }

    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The server's address, the one RequestHelper.REQUEST_URL posts to (MyApplication sets it
     * from the antush.server setting), followed by path when one is given.
     */
    public static String getUrl(Context context, String path) {
        String url = RequestHelper.REQUEST_URL;
        String server = url.substring(0, url.lastIndexOf("apicenter"));
        return path == null ? server : server + path;
    }

    /**
     * Where the files of an Upyun bucket are read: the Upyun stand-in stores every bucket's
     * files on the server, under files/.
     */
    public static String getUpyunUrlByBucket(String bucket) {
        return getUrl(null, "files/");
    }

    /**
     * Whether a network connection is up.
     */
    public static boolean getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's flag that version B writes into its rows and logs. Apps may not read the IMEI
     * since Android 10, so this is the device's ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The phone's own number, to fill in a form; "" when the app may not read the phone state.
     */
    public static String getPhoneNumber(Context context) {
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }
}
