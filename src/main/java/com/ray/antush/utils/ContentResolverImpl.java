package com.ray.antush.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ray.antush.album.PhotoFolder;
import com.ray.antush.model.FileInfo;
import com.ray.core.util.BaseConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The phone's pictures as the media store lists them: reading them by folder, and telling the
 * media store when a picture is removed (encrypted or deleted) or comes back (restored).
 */
public class ContentResolverImpl {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
    };

    /**
     * Every picture in the media store whose file exists, newest first.
     */
    public static ArrayList<FileInfo> queryMediaForImages(Context context) {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMAGES, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return list;
            }
            int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int typeIdx = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            int sizeIdx = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int bucketIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int addedIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            while (cursor.moveToNext()) {
                String path = dataIdx < 0 ? null : cursor.getString(dataIdx);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                String name = nameIdx < 0 ? null : cursor.getString(nameIdx);
                if (name == null) {
                    name = file.getName();
                }
                String type = typeIdx < 0 ? null : cursor.getString(typeIdx);
                long size = sizeIdx < 0 ? 0 : cursor.getLong(sizeIdx);
                if (size <= 0) {
                    size = file.length();
                }
                String folder = bucketIdx < 0 ? null : cursor.getString(bucketIdx);
                if (folder == null && file.getParentFile() != null) {
                    folder = file.getParentFile().getName();
                }
                long added = addedIdx < 0 ? 0 : cursor.getLong(addedIdx);
                list.add(new FileInfo(name, type, size, path, folder, added));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The phone's pictures grouped by folder name.
     */
    public static HashMap<String, PhotoFolder> queryLocalAlbums(Context context) {
        HashMap<String, PhotoFolder> folders = new HashMap<String, PhotoFolder>();
        for (FileInfo info : queryMediaForImages(context)) {
            String folderName = info.getFolderName();
            PhotoFolder folder = folders.get(folderName);
            if (folder == null) {
                File parent = new File(info.getSourcePath()).getParentFile();
                folder = new PhotoFolder(parent == null ? "" : parent.getAbsolutePath(), folderName,
                        info.getSourcePath());
                folders.put(folderName, folder);
            }
            folder.addPhoto(info);
        }
        return folders;
    }

    /**
     * The phone's picture folders, in ComparatorImageFolderInfo order.
     */
    public static ArrayList<PhotoFolder> getDirImageInfoList(Context context) {
        ArrayList<PhotoFolder> list = new ArrayList<PhotoFolder>(queryLocalAlbums(context).values());
        Collections.sort(list, new ComparatorImageFolderInfo());
        return list;
    }

    /**
     * A restored picture is back on disk: add it to the media store.
     */
    public static void onMediaMounted(Context context, FileInfo fileInfo) {
        if (fileInfo == null || fileInfo.getSourcePath() == null) {
            return;
        }
        String path = fileInfo.getSourcePath();
        File file = new File(path);
        ContentResolver resolver = context.getContentResolver();
        try {
            resolver.delete(IMAGES, MediaStore.Images.Media.DATA + "=?", new String[]{path});
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE,
                    fileInfo.getFileType() != null && fileInfo.getFileType().startsWith("image/")
                            ? fileInfo.getFileType() : "image/jpeg");
            values.put(MediaStore.Images.Media.SIZE, file.length());
            long now = System.currentTimeMillis();
            values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
            resolver.insert(IMAGES, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * A picture was removed from disk: drop it from the media store.
     */
    public static void onMediaUnMounted(Context context, String path) {
        if (path == null) {
            return;
        }
        try {
            context.getContentResolver().delete(IMAGES, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera folder first, then folders with more pictures, then by name.
     */
    public static class ComparatorImageFolderInfo implements Comparator<PhotoFolder> {
        @Override
        public int compare(PhotoFolder a, PhotoFolder b) {
            boolean aCamera = BaseConstant.DIR_CAMERA_PIC_NAME.equals(a.getFolderName());
            boolean bCamera = BaseConstant.DIR_CAMERA_PIC_NAME.equals(b.getFolderName());
            if (aCamera != bCamera) {
                return aCamera ? -1 : 1;
            }
            int byCount = b.getChildCounts() - a.getChildCounts();
            if (byCount != 0) {
                return byCount;
            }
            String an = a.getFolderName() == null ? "" : a.getFolderName();
            String bn = b.getFolderName() == null ? "" : b.getFolderName();
            return an.compareTo(bn);
        }
    }
}
