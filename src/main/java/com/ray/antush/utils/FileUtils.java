package com.ray.antush.utils;

import android.graphics.Bitmap;

import com.ray.core.util.BaseConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Where the app keeps its files. The folders come from BaseConstant and are read at each call.
 */
public class FileUtils {

    // Separates the parts of an uploaded picture's key: aaNo_targetId_uuid.ats
    public static String FILENAME_SUBFIX = "_";

    private static final String SEND_CACHE_DIR = "send";

    /**
     * Creates the app's folders.
     */
    public static void initDir() {
        String[] dirs = {
                BaseConstant.DIR_PRJ_BASE_PATH,
                BaseConstant.DIR_ENCTRYPT_DEFAULT_PATH,
                BaseConstant.DIR_DICM_DEFAULT_PATH,
                BaseConstant.DIR_THUMB_DEFAULT_PATH,
                BaseConstant.DIR_HEAD_PATH,
                BaseConstant.DIR_TMP_PATH,
                BaseConstant.DIR_TMP_PATH + SEND_CACHE_DIR + File.separator,
                BaseConstant.DIR_DOWNLOAD_PATH,
        };
        for (String dir : dirs) {
            mkdirs(dir);
        }
    }

    /**
     * Encrypted photo: <encrypt folder>/<name>.ats
     */
    public static String getEncryptFilePath(String name) {
        return mkdirs(BaseConstant.DIR_ENCTRYPT_DEFAULT_PATH) + name + BaseConstant.ENCRYPT_SUFFIX;
    }

    /**
     * Base64 thumbnail of an encrypted photo: <encrypt folder>/.thumb/<name>.ats.t (the image
     * decoder reads files under ".thumb" as Base64).
     */
    public static String getThumbFilePath(String name) {
        return mkdirs(BaseConstant.DIR_THUMB_DEFAULT_PATH) + name + BaseConstant.ENCRYPT_THUMB_SUFFIX;
    }

    public static String getHeadPath(String name) {
        return mkdirs(BaseConstant.DIR_HEAD_PATH) + name;
    }

    /**
     * Where a decrypted photo without a source path is restored: the phone's camera folder.
     */
    public static String getLocalCameraPath(String fileName) {
        if (fileName != null && fileName.indexOf('.') < 0) {
            fileName = fileName + ".jpg";
        }
        return mkdirs(BaseConstant.DIR_MEDIA_IMG_PATH) + fileName;
    }

    /**
     * Local copy of a picture being sent, named by its upload key.
     */
    public static String getSendImageCachePath(String key) {
        return mkdirs(BaseConstant.DIR_TMP_PATH + SEND_CACHE_DIR + File.separator) + key;
    }

    /**
     * A new, unused temporary file path.
     */
    public static String getTempPath() {
        return mkdirs(BaseConstant.DIR_TMP_PATH) + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Writes data to path (replacing it), creating the folder. False when data is null or the
     * write fails.
     */
    public static boolean writeFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtilities.closeStream(out);
        }
    }

    /**
     * Saves the bitmap as a JPEG at path.
     */
    public static boolean saveImageToSD(String path, Bitmap bitmap, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtilities.closeStream(out);
        }
    }

    private static String mkdirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Version B: writes data to the file name in the folder dir (dir ends with a separator).
     */
    public static boolean writeFile(byte[] data, String dir, String name) {
        return writeFile(data, dir + name);
    }
}
