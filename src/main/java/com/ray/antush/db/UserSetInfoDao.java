/*
 * Stores per-user key/value settings in the UserSetInfo table of a SQLCipher-encrypted database,
 * opened with the password that MyDbHelper supplies. A single process-wide instance from
 * getInstance holds one database handle, and every method reopens it when it is null or closed.
 * Rows are matched by the key and uId pair. insertOrUpdate rewrites the first match by Id or
 * inserts a new row, updateValue and delete act on all matches, and the two getters read only the
 * first match. The static strings hold the table schema, a drop statement and the shared
 * key-and-uId selection.
 */
package com.ray.antush.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ray.antush.db.pojo.UserSetInfo;
import com.ray.core.util.StringUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 用户设置信息
 *
 */
public class UserSetInfoDao {
    private static final String TAG = "UserSetInfoDao";
    /**
     * One handle shared by all methods; each method checks it and reopens it before use, so a
     * closed handle is replaced rather than failing.
     */
    private SQLiteDatabase db = null;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile UserSetInfoDao userInfoDao;

    MyDbHelper mDbHelper ;

    /**
     * Columns that the queries read back. The ext columns are left out, so no result from this
     * class ever carries them.
     */
    String[] projection = {
            UserSetInfoDao.COLUMN_NAME_ID,
            UserSetInfoDao.COLUMN_NAME_UID,
            UserSetInfoDao.COLUMN_NAME_KEY,
            UserSetInfoDao.COLUMN_NAME_VALUE
    };

    /**
     * SQLCipher's native libraries must be loaded before any encrypted database is opened, so
     * loadLibs runs before the helper opens the first handle.
     */
    private UserSetInfoDao(Context context){
        //初始化数据库
        SQLiteDatabase.loadLibs(context);
        mDbHelper = MyDbHelper.getMySQLHelper(context);
        db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
    }

    /**
     * Only the Context from the first call builds the instance; later calls ignore their argument
     * and return the same object.
     */
    public static UserSetInfoDao getInstance(Context context){
        if(userInfoDao == null){
            synchronized (UserSetInfoDao.class) {
                if(userInfoDao == null){
                    userInfoDao = new UserSetInfoDao(context);
                }
            }
        }

        return userInfoDao;
    }


    /** 如果存在某个key，就更新value,不存在此key，就插入
     *
     * @param uId
     * @param key
     * @param value
     * @return long 插入记录的行号，或更新的行数
     */
    public long insertOrUpdate(String uId,String key, String value) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(UserSetInfoDao.COLUMN_NAME_UID, uId);
        values.put(UserSetInfoDao.COLUMN_NAME_KEY, key);
        values.put(UserSetInfoDao.COLUMN_NAME_VALUE,value);

        // Placeholders are bound in order, so selectionArgs below must stay key first, then uId.
        String selection = UserSetInfoDao.COLUMN_NAME_KEY + " = ? AND " +
                UserSetInfoDao.COLUMN_NAME_UID + "= ?";
        String[] selectionArgs = { key,uId };
        long newRowId = -1;
        Cursor cursor = null;
        if (db == null || !db.isOpen()) {
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // There is no catch here, so a database exception reaches the caller, unlike the other
        // methods; the finally block still closes the cursor.
        try {
             db = mDbHelper.getWritableDatabase(MyDbHelper.password_DB);
            // The limit "0,1" means offset 0 and count 1, so at most the first matching row is
            // returned even when the key and uId pair is stored more than once.
            cursor = db.query(
                    UserSetInfoDao.TABLE_NAME,  // The table to query
                    projection,            // The columns to return
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null,                  // The sort order
                    "0,1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Integer id = cursor.getInt(cursor.getColumnIndexOrThrow(UserSetInfoDao.COLUMN_NAME_ID));
                long rowId = Long.valueOf(id + "");
                String titleSelection = UserSetInfoDao.COLUMN_NAME_ID + " = ?";
                String[] titleSelectionArgs = {id + ""};
                // Updates only the row found, by its primary key, so any duplicates of the same
                // pair stay unchanged. The result is the updated row count, normally 1.
                newRowId = db.update(UserSetInfoDao.TABLE_NAME, values, titleSelection, titleSelectionArgs);

            } else {
                // Id is INTEGER PRIMARY KEY and so aliases SQLite's rowid, and values never sets
                // it. The returned number is therefore the new row's Id, for example 7 when six
                // rows were inserted before.
                newRowId = db.insert(UserSetInfoDao.TABLE_NAME, null, values);
                Log.i(TAG, "newRowId: " + newRowId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newRowId;
    }

    /** 更新某个 key的值
     *
     * @param uId
     * @param key
     * @param value
     * @return int  更新的行数，失败返回 -1
     */
    public int updateValue(String uId,String key,String value) {
        // Stays -1 only when update throws. A call that matches no row returns 0 and inserts
        // nothing, unlike insertOrUpdate.
        int updateRow = -1;
        if (db == null || !db.isOpen()) {
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        ContentValues values = new ContentValues();
        // uId is not put in values, so each row keeps its owner. The key is written back with the
        // same value it was matched on.
        values.put(UserSetInfoDao.COLUMN_NAME_KEY, key);
        values.put(UserSetInfoDao.COLUMN_NAME_VALUE,value);
        try{
            String selection = UserSetInfoDao.COLUMN_NAME_KEY + " = ? AND " +
                    UserSetInfoDao.COLUMN_NAME_UID + "= ?";
            String[] selectionArgs = { key,uId };
            updateRow = db.update(UserSetInfoDao.TABLE_NAME, values, selection, selectionArgs);
            Log.i(TAG, "update row: " + updateRow);
        }catch (Exception e){
            Log.e(TAG, "更新失败", e);
        }
        return updateRow;
    }


    /** 删除某个 key值
     *
     * @param uId
     * @param key
     * @return
     */
    public int delete(String uId,String key){
        if (db == null || !db.isOpen()) {
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // -1 means an exception occurred and 0 means no row had this key for this uId. A count
        // above 1 means the pair was stored more than once, and all copies are removed.
        int deleteRow = -1;
        try{
            // Define 'where' part of query.
            String selection = UserSetInfoDao.COLUMN_NAME_KEY + " = ?" + " AND "
                             + UserSetInfoDao.COLUMN_NAME_UID + "= ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = { key, uId };
            // Issue SQL statement.
            deleteRow = db.delete(UserSetInfoDao.TABLE_NAME, selection, selectionArgs);
            Log.i(TAG, "deleteRow: " + deleteRow);
        }catch(Exception e){
            Log.e(TAG, "删除失败", e);
        }
        return deleteRow;
    }


    /**通过key获取value
     *
     * @param uId
     * @param key
     * @return
     */
    public String getUserSetValueByKey(String uId,String key){
        // Returned unchanged when uId or key is empty (the database is not touched), when no row
        // matches, and when the query fails.
        String value = "";
        if (!StringUtils.isEmpty(uId) && !StringUtils.isEmpty(key)) {
            if (db == null || !db.isOpen()) {
                db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
            }
            Cursor cursor = null;
            try {
                String selection = UserSetInfoDao.COLUMN_NAME_KEY + " = ? AND " +
                                   UserSetInfoDao.COLUMN_NAME_UID + "= ?";
                String[] selectionArgs = { key, uId };
                cursor = db.query(
                        UserSetInfoDao.TABLE_NAME,  // The table to query
                        projection,            // The columns to return
                        selection,             // The columns for the WHERE clause
                        selectionArgs,         // The values for the WHERE clause
                        null,                  // don't group the rows
                        null,                  // don't filter by row groups
                        null,                  // The sort order
                        "0,1");

                // Only the first matching row is read, because of the "0,1" limit.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndexOrThrow(UserSetInfoDao.COLUMN_NAME_VALUE));
                }
            } catch (Exception e) {
                Log.e(TAG, "查询失败", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return value;
    }

    /** 通过key获取整个表记录
     *
     * @param uId
     * @param key
     * @return
     */
    public UserSetInfo getUserSetInfoByKey(String uId,String key){
        // Returned with its fields unset when uId or key is empty, when nothing matches or when
        // the query fails. It is never null, so callers must inspect its fields.
        UserSetInfo info = new UserSetInfo();
        if (!StringUtils.isEmpty(uId) && !StringUtils.isEmpty(key)) {
            if (db == null || !db.isOpen()) {
                db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
            }
            Cursor cursor = null;
            try {
                String selection = UserSetInfoDao.COLUMN_NAME_KEY + " = ? AND " +
                        UserSetInfoDao.COLUMN_NAME_UID + "= ?";
                String[] selectionArgs = { key, uId };
                cursor = db.query(
                        UserSetInfoDao.TABLE_NAME,  // The table to query
                        projection,            // The columns to return
                        selection,             // The columns for the WHERE clause
                        selectionArgs,         // The values for the WHERE clause
                        null,                  // don't group the rows
                        null,                  // don't filter by row groups
                        null,                  // The sort order
                        "0,1");

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Integer id      = cursor.getInt(cursor.getColumnIndexOrThrow(UserSetInfoDao.COLUMN_NAME_ID));
                    String uIdTmp   = cursor.getString(cursor.getColumnIndexOrThrow(UserSetInfoDao.COLUMN_NAME_UID));
                    String keyTmp   = cursor.getString(cursor.getColumnIndexOrThrow(UserSetInfoDao.COLUMN_NAME_KEY));
                    String value    = cursor.getString(cursor.getColumnIndexOrThrow(UserSetInfoDao.COLUMN_NAME_VALUE));

                    info.setId(id);
                    info.setuId(uIdTmp);
                    info.setKey(keyTmp);
                    info.setValue(value);
                }
            } catch (Exception e) {
                Log.e(TAG, "查询失败", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return info;
    }



    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    public static final String TABLE_NAME = "UserSetInfo";
    public static final String COLUMN_NAME_ID = "Id";
    public static final String COLUMN_NAME_UID   = "uId";
    public static final String COLUMN_NAME_KEY   = "key";
    public static final String COLUMN_NAME_VALUE = "value";
    public static final String COLUMN_NAME_EXT   = "ext";
    public static final String COLUMN_NAME_EXT1  = "ext1";
    public static final String COLUMN_NAME_EXT2  = "ext2";

    /**
     * Id as INTEGER PRIMARY KEY becomes the rowid and gets its value automatically on insert. The
     * ext, ext1 and ext2 columns are in the schema, but no method here reads or writes them. IF
     * NOT EXISTS lets the statement run again without failing on an existing table.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + UserSetInfoDao.TABLE_NAME + " (" +
                    UserSetInfoDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY,"   +
                    UserSetInfoDao.COLUMN_NAME_UID   + TEXT_TYPE  + COMMA_SEP +
                    UserSetInfoDao.COLUMN_NAME_KEY   + TEXT_TYPE  + COMMA_SEP +
                    UserSetInfoDao.COLUMN_NAME_VALUE+ TEXT_TYPE   + COMMA_SEP +
                    UserSetInfoDao.COLUMN_NAME_EXT   + TEXT_TYPE  + COMMA_SEP +
                    UserSetInfoDao.COLUMN_NAME_EXT1  + TEXT_TYPE  + COMMA_SEP +
                    UserSetInfoDao.COLUMN_NAME_EXT2  + TEXT_TYPE  +
            " )";

    /**
     * Removes the table along with every stored setting; IF EXISTS keeps it from failing when the
     * table is absent.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + UserSetInfoDao.TABLE_NAME;

    /**
     * The same where clause the methods build inline; its arguments must be given in the order
     * key, then uId.
     */
    public static final String SQL_QUERY_BY_KEY =
            UserSetInfoDao.COLUMN_NAME_KEY + " = ? AND " +
            UserSetInfoDao.COLUMN_NAME_UID + "= ?";
}
