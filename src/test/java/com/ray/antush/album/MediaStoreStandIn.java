package com.ray.antush.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stands in for the phone's media store (the host's part) in the album tests: one in-memory table
 * of images, queried, added to and deleted from through the ContentResolver like the real one.
 * Registered per test for the authority "media" (Robolectric has no media provider of its own).
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, _size INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.Images.Media.DATA);
        // The media scanner fills the folder name in from the path.
        if (!row.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) && path != null) {
            File parent = new File(path).getParentFile();
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent == null ? "" : parent.getName());
        }
        long id = db.insert("images", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
