// Stand-in for ORMLite's SQLCipher open helper (ormlite-sqlcipher). SQLCipher cannot load on the
// JVM, so this runs ORMLite over ormlite-android's AndroidConnectionSource on the plain
// (unencrypted) database that the net.sqlcipher stand-in opens. The password is not used.
package com.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

    protected final String password;

    protected AndroidConnectionSource connectionSource;

    private volatile boolean isOpen = true;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, String password,
                                   SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        this.password = password;
        this.connectionSource = new AndroidConnectionSource(getAndroidHelper());
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                                   int oldVersion, int newVersion);

    public ConnectionSource getConnectionSource() {
        if (!isOpen) {
            throw new IllegalStateException("The database helper is closed");
        }
        return connectionSource;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        DatabaseConnection conn = useOpeningDatabase(db);
        try {
            onCreate(db, connectionSource);
        } finally {
            release(conn);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseConnection conn = useOpeningDatabase(db);
        try {
            onUpgrade(db, connectionSource, oldVersion, newVersion);
        } finally {
            release(conn);
        }
    }

    /**
     * While the database is being created or upgraded it may not be fetched from the helper
     * again (that would recurse), so ORMLite is given the database being opened as a special
     * connection for the duration.
     */
    private DatabaseConnection useOpeningDatabase(SQLiteDatabase db) {
        DatabaseConnection conn = connectionSource.getSpecialConnection(null);
        if (conn != null) {
            return null;
        }
        conn = new AndroidDatabaseConnection(db.getAndroidDatabase(), true);
        try {
            connectionSource.saveSpecialConnection(conn);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save the special connection", e);
        }
        return conn;
    }

    private void release(DatabaseConnection conn) {
        if (conn != null) {
            connectionSource.clearSpecialConnection(conn);
        }
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void close() {
        super.close();
        connectionSource.close();
        isOpen = false;
    }
}
