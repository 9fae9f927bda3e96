/*
 * Opens the SQLCipher-encrypted ORMLite database at a given path with a given key, and builds its
 * tables. A new database gets all eleven entity tables. An older-version database only gets four
 * tables added if missing, and no existing table is altered.
 */
package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ray.antush.im.model.GroupMsgRecInfo;
import com.ray.antush.im.model.MsgDraftInfo;
import com.ray.antush.im.model.MsgRecInfo;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.model.GroupInfo;
import com.ray.antush.model.GroupUserInfo;
import com.ray.antush.model.PhoneContact;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.model.RyMessageFileInfo;
import com.ray.antush.model.User;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class CipherDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes existing databases run `onUpgrade` on the next open.
     */
    public static final int databaseVersion = 18;

    public CipherDbHelper(Context context, String dbPath, String databaseEncryptKey) {
        // The encryption key goes to SQLCipher; opening an existing file needs the same key it was
        // created with.
        super(context, dbPath, databaseEncryptKey, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // One try covers all the creations, so a failure stops the tables after it and is only
        // logged.
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, FileInfo.class);
            TableUtils.createTable(connectionSource, RyConversationinfo.class);
            TableUtils.createTable(connectionSource, PhoneContact.class);
            TableUtils.createTable(connectionSource, CtsInfo.class);
            TableUtils.createTable(connectionSource, RyMessageFileInfo.class);
            TableUtils.createTable(connectionSource, MsgRecInfo.class);
            TableUtils.createTable(connectionSource, MsgDraftInfo.class);
            TableUtils.createTable(connectionSource, GroupInfo.class);
            TableUtils.createTable(connectionSource, GroupUserInfo.class);
            TableUtils.createTable(connectionSource, GroupMsgRecInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only these four entities are created here. A new entity, or a column change on any other
        // entity, needs its own step, or upgraded databases will lack it.
        try {
            TableUtils.createTableIfNotExists(connectionSource, PhoneContact.class);
            TableUtils.createTableIfNotExists(connectionSource, GroupInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, GroupUserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, GroupMsgRecInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
