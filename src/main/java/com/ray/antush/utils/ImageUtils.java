package com.ray.antush.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of photos.
 */
public class ImageUtils {

    // Longest side of a thumbnail.
    public static final int THUMB_SIDE = 200;

    // Side the picture is shrunk to for a blurred thumbnail.
    private static final int BLUR_SIDE = 12;

    /**
     * JPEG thumbnail of the picture at path; null when it cannot be decoded.
     */
    public static byte[] getPicThumbnail(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, THUMB_SIDE);
        options.inJustDecodeBounds = false;
        return thumb(BitmapFactory.decodeFile(path, options));
    }

    /**
     * JPEG thumbnail of the picture in data; null when it cannot be decoded.
     */
    public static byte[] getThumbByBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, THUMB_SIDE);
        options.inJustDecodeBounds = false;
        return thumb(BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }

    /**
     * Writes the thumbnail of a picture being sent to tmpPath. flag 1 makes it blurred (the
     * receiver sees the picture only by opening it); flag 0 (the helper account's chat) keeps it
     * clear. False when there is no picture or the write fails.
     */
    public static boolean handleThumb(int flag, byte[] imgData, String tmpPath) {
        if (imgData == null || tmpPath == null) {
            return false;
        }
        byte[] thumb = getThumbByBytes(imgData);
        if (thumb == null) {
            return false;
        }
        if (flag == 1) {
            byte[] blurred = blur(thumb);
            if (blurred != null) {
                thumb = blurred;
            }
        }
        return FileUtils.writeFile(thumb, tmpPath);
    }

    /**
     * A strong blur: shrink to a few pixels and scale back up with filtering.
     */
    private static byte[] blur(byte[] jpeg) {
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        float scale = (float) BLUR_SIDE / Math.max(w, h);
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = Bitmap.createScaledBitmap(src, sw, sh, true);
        Bitmap big = Bitmap.createScaledBitmap(small, w, h, true);
        if (small != src && small != big) {
            small.recycle();
        }
        if (src != big) {
            src.recycle();
        }
        return BitmapUtils.toJpegAndRecycle(big, 80);
    }

    private static byte[] thumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer > THUMB_SIDE) {
            float scale = (float) THUMB_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return BitmapUtils.toJpegAndRecycle(bitmap, 80);
    }
}
