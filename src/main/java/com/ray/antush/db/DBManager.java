package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.utils.Utils;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the database of the signed-in user. init opens it (one file per user, in the app's
 * private database folder), closeDatabase closes it on log out or when kicked off.
 */
public class DBManager {

    private static final String DB_PREFIX = "ats_";

    private static DBManager instance = new DBManager();

    private CipherDbHelper helper;

    private String openName;

    private DBManager() {
    }

    public static DBManager getInstance() {
        return instance;
    }

    /**
     * Opens the current user's database; keeps it when it is already open for that user.
     */
    public static synchronized void init(Context context) {
        SQLiteDatabase.loadLibs(context);
        String uid = MyPubCache.getInstance().getUserId();
        String name = DB_PREFIX + uid + ".db";
        DBManager manager = getInstance();
        if (manager.helper != null && name.equals(manager.openName) && manager.helper.isOpen()) {
            return;
        }
        manager.closeDatabase();
        manager.helper = new CipherDbHelper(context.getApplicationContext(), name, databaseKey(uid));
        manager.openName = name;
    }

    private static String databaseKey(String uid) {
        return Utils.md5(DB_PREFIX + uid);
    }

    public synchronized <T> Dao<T, String> getDAO(Class<T> clazz) throws SQLException {
        if (helper == null || !helper.isOpen()) {
            throw new SQLException("database is not open");
        }
        return helper.getDao(clazz);
    }

    public synchronized void closeDatabase() {
        if (helper != null) {
            helper.close();
            helper = null;
            openName = null;
            // The cached DAOs belong to the closed connection source.
            DaoManager.clearCache();
        }
    }
}
