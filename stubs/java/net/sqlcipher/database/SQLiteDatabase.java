// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. The served SQLCipher is native
// Android code that cannot load on the JVM, so this wraps a plain (unencrypted)
// android.database.sqlite.SQLiteDatabase.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    /**
     * Mirrors SQLCipher's factory interface; the stand-in never calls it.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SQLCipher loads its native libraries here; nothing to load in the stand-in.
     */
    public static synchronized void loadLibs(Context context) {
    }

    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }
}
