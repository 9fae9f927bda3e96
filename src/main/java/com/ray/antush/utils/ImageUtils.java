package com.ray.antush.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ray.core.util.FileTool;

import java.io.File;

/**
 * Thumbnails of photos; for version B also the users' head pictures and the media store.
 */
public class ImageUtils {

    // Longest side of a thumbnail.
    public static final int THUMB_SIDE = 200;

    // Side the picture is shrunk to for a blurred thumbnail.
    private static final int BLUR_SIDE = 12;

    // Version B: the signed-in user's own head picture, in the head folder.
    private static final String MY_HEAD = "myhead.jpg";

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

    /**
     * Version B: the signed-in user's own head picture, as saveHeadPic keeps it; null when none
     * is kept.
     */
    public static Bitmap getMyHeadBitmap() {
        String path = FileUtils.getHeadPath(MY_HEAD);
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * Version B: keeps the picture at path (compressed) as the user's own head picture; a null
     * path keeps the one there is.
     */
    public static void saveHeadPic(String path) {
        if (path != null) {
            FileUtils.writeFile(BitmapUtils.compressImageToByte(path), FileUtils.getHeadPath(MY_HEAD));
        }
    }

    public static void handleHead(String headUrl, String aaNo, ImageView view) {
        handleHead(headUrl, aaNo, view, false);
    }

    /**
     * Version B: shows the head picture of the user aaNo: the copy kept in the head folder, else
     * (or when refresh is set) the picture at headUrl, which is then kept there.
     */
    public static void handleHead(String headUrl, String aaNo, ImageView view, boolean refresh) {
        final String path = FileUtils.getHeadPath(aaNo + ".jpg");
        if (!refresh && new File(path).exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        ImageLoader.getInstance().displayImage(headUrl, view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                FileUtils.saveImageToSD(path, loadedImage, 100);
            }
        });
    }

    /**
     * Version B: saves the bitmap as a JPEG at path (see FileUtils.saveImageToSD).
     */
    public static boolean saveImageToSD(String path, Bitmap bitmap, int quality) {
        return FileUtils.saveImageToSD(path, bitmap, quality);
    }

    /**
     * Version B: copies the thumbnail file thumbPath to dstPath; false when it cannot be copied.
     */
    public static boolean handleThumb(String thumbPath, String dstPath) {
        return FileTool.copyFileForChannel(thumbPath, dstPath);
    }

    /**
     * Version B: tells the media store that the picture at path changed: it is dropped when the
     * file is gone (encrypted), else scanned again.
     */
    public static void updateImagesMedia(Context context, String path) {
        File file = new File(path);
        if (file.exists()) {
            broadcastFile(context, file, true, false);
        } else {
            ContentResolverImpl.onMediaUnMounted(context, path);
        }
    }

    /**
     * Version B: tells the media store about a file that was added (scanned) or removed; isDir
     * is set for a folder, which is scanned like a file.
     */
    public static void broadcastFile(Context context, File file, boolean isAdd, boolean isDir) {
        if (isAdd) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else {
            ContentResolverImpl.onMediaUnMounted(context, file.getPath());
        }
    }
}
