package com.ray.antush.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Turning, shrinking and encoding photos.
 */
public class BitmapUtils {

    // Longest side of a picture sent in a chat.
    public static final int SEND_MAX_SIDE = 1280;

    public static final int JPEG_QUALITY = 85;

    /**
     * Turns the JPEG at path upright as its EXIF orientation says and writes it back (without
     * the orientation tag). Returns true when the file was rewritten.
     */
    public static boolean rotateImage(String path) {
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        Bitmap rotated = rotate(bitmap, degree);
        boolean ok = FileUtils.saveImageToSD(path, rotated, 95);
        if (rotated != bitmap) {
            rotated.recycle();
        }
        bitmap.recycle();
        return ok;
    }

    /**
     * Rotation in degrees recorded in the file's EXIF data; 0 when none or unreadable.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The picture at path shrunk to at most SEND_MAX_SIDE, as JPEG bytes; null when it cannot
     * be decoded.
     */
    public static byte[] compressImageToByte(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, SEND_MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return toJpegAndRecycle(bitmap, JPEG_QUALITY);
    }

    /**
     * The picture in data shrunk to at most SEND_MAX_SIDE, as JPEG bytes; null when it cannot
     * be decoded.
     */
    public static byte[] compressImage(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, SEND_MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return toJpegAndRecycle(bitmap, JPEG_QUALITY);
    }

    /**
     * JPEG bytes of the bitmap (kept), e.g. an avatar before upload.
     */
    public static byte[] getByteFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Power-of-two sample size that brings the longer side to at most maxSide.
     */
    public static int calculateInSampleSize(int width, int height, int maxSide) {
        int sample = 1;
        int longer = Math.max(width, height);
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        if (longer / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    static byte[] toJpegAndRecycle(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Version B: writes the picture at srcPath, shrunk and encoded as compressImageToByte does,
     * to dstPath; false when it cannot be read or written.
     */
    public static boolean compressImage(String srcPath, String dstPath) {
        return FileUtils.writeFile(compressImageToByte(srcPath), dstPath);
    }
}
