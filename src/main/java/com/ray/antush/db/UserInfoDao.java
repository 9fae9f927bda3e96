/*
 * Stores and reads user account records in one table of a SQLCipher-encrypted SQLite database,
 * which is opened with MyDbHelper.password_DB. A lazily built singleton keeps one connection in
 * db, and the data methods reopen it through MyDbHelper whenever it is null or closed before they
 * run their statement. Writers copy UserInfo getters or loose arguments into ContentValues, and
 * every update method matches rows by uId. Readers query the projection columns and hand the
 * cursor to getUserList, which builds one UserInfo per row. insertOrUpdate and getUserInfo act
 * only on the first row returned, and the no-argument delete also resets the session fields in
 * MyLocalInfo.
 */
package com.ray.antush.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for the UserInfo table; callers reach it only through getInstance because the
 * constructor is private.
 */
public class UserInfoDao {

    private static final String TAG = "UserInfoDao";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private static volatile UserInfoDao userInfoDao;
    /**
     * Shared connection reused by every method; it starts null and is reassigned whenever a method
     * finds it null or closed.
     */
    private SQLiteDatabase db = null;

    /**
     * SQLiteDatabase.loadLibs must run before the helper opens anything, because SQLCipher needs
     * its native libraries loaded before it can decrypt the file with password_DB.
     */
    private UserInfoDao(Context context) {
        SQLiteDatabase.loadLibs(context);
        mDbHelper = MyDbHelper.getMySQLHelper(context);
        db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
    }

    /**
     * The first caller's Context builds the instance, and later calls return that same object
     * whatever Context they pass; the second null check inside the lock stops two racing threads
     * from each building one.
     */
    public static UserInfoDao getInstance(Context context) {
        if (userInfoDao == null) {
            synchronized (UserInfoDao.class) {
                if (userInfoDao == null)
                    userInfoDao = new UserInfoDao(context);
            }
        }
        return userInfoDao;
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    public static final String TABLE_NAME = "UserInfo";
    /**
     * Drops the table together with every stored user row; IF EXISTS keeps it from failing when
     * the table is absent.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Column names shared by the create statement, the projection, the writers and getUserList;
     * renaming one here renames it in all of them.
     */
    public static final String COLUMN_NAME_ID = "Id";
    public static final String COLUMN_NAME_UID = "uId";
    public static final String COLUMN_NAME_AANO = "aaNo";
    public static final String COLUMN_NAME_LOGIN_NAME = "loginName";
    public static final String COLUMN_NAME_LOGIN_PWD = "loginPwd";
    public static final String COLUMN_NAME_USER_NAME = "userName";
    public static final String COLUMN_NAME_EMAIL = "email";
    public static final String COLUMN_NAME_TOKEN = "token";
    public static final String COLUMN_NAME_GUID = "guid";
    public static final String COLUMN_NAME_PRI_KEY_INFO = "priKeyInfo";
    public static final String COLUMN_NAME_PUB_KEY_INFO = "pubKeyInfo";
    public static final String COLUMN_NAME_KEY_PWD = "keyPwd";
    public static final String COLUMN_NAME_DEV_FLAG = "devFlag";
    public static final String COLUMN_NAME_GESTURE_PWD = "gesturePwd";
    public static final String COLUMN_NAME_WX = "wx";
    public static final String COLUMN_NAME_QQ = "qq";
    public static final String COLUMN_NAME_TEL = "tel";

    public static final String COLUMN_NAME_SEX = "sex";
    public static final String COLUMN_NAME_HEAD_URL = "headUrl";
    public static final String COLUMN_NAME_AREA = "area";

    public static final String COLUMN_NAME_EXT = "ext";
    public static final String COLUMN_NAME_EXT1 = "ext1";
    public static final String COLUMN_NAME_EXT2 = "ext2";


    /**
     * Id is declared INTEGER PRIMARY KEY, so SQLite aliases it to the rowid and fills it on insert
     * when no value is given, and IF NOT EXISTS makes the statement do nothing on an existing
     * table; every other column is stored as TEXT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_UID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_AANO + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_LOGIN_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_LOGIN_PWD + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_GESTURE_PWD + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_USER_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_WX + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_QQ + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TEL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_SEX + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_HEAD_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_AREA + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PRI_KEY_INFO + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PUB_KEY_INFO + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_KEY_PWD + TEXT_TYPE + COMMA_SEP +
                    TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_GUID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DEV_FLAG + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TOKEN + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_EXT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_EXT1 + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_EXT2 + TEXT_TYPE + " )";

    /**
     * Helper that opens the encrypted database; it is assigned in the constructor and reused
     * whenever db has to be reopened.
     */
    MyDbHelper mDbHelper;


    /**
     * Inserts a new row without checking for an existing uId, so calling it twice for the same
     * user leaves two rows. Columns that are not put here (headUrl, sex, area, token, keyPwd) stay
     * NULL. It returns the rowid that db.insert reports, which is also the Id value.
     */
    public long insert(UserInfo userInfo) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_UID, userInfo.getuId());
        values.put(COLUMN_NAME_LOGIN_NAME, userInfo.getLoginName());
        values.put(COLUMN_NAME_LOGIN_PWD, userInfo.getLoginPwd());
        values.put(COLUMN_NAME_USER_NAME, userInfo.getUserName());
        values.put(COLUMN_NAME_EMAIL, userInfo.getEmail());
        values.put(COLUMN_NAME_PRI_KEY_INFO, userInfo.getPriKeyInfo());
        values.put(COLUMN_NAME_PUB_KEY_INFO, userInfo.getPubKeyInfo());
        values.put(COLUMN_NAME_GUID, userInfo.getGuid());
        values.put(COLUMN_NAME_DEV_FLAG, userInfo.getDevFlag());
        values.put(COLUMN_NAME_GESTURE_PWD, userInfo.getGesturePwd());
        values.put(COLUMN_NAME_AANO, userInfo.getAaNo());
        values.put(COLUMN_NAME_WX, userInfo.getWxId());
        values.put(COLUMN_NAME_QQ, userInfo.getQq());
        values.put(COLUMN_NAME_TEL, userInfo.getTel());

        // Reopens the shared connection when it was never opened or has since been closed; without
        // this the insert would run on a closed handle.
        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TABLE_NAME, null, values);
        Log.i(TAG, "newRowId: " + newRowId);

        return newRowId;
    }

    /**
     * Upserts against whatever row the unfiltered query returns first, not the row with a matching
     * uId. For example, if the table holds Id=5 for uId "A", calling this with uId "B" rewrites
     * row 5 to "B" and returns 5; an empty table gets a new row instead.
     */
    public long insertOrUpdate(UserInfo userInfo,boolean isUpdateGesturePwd) {

        // Create a new map of values, where column names are the keys
        String key_uId = userInfo.getuId();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_UID, key_uId);
        // Blank values are left out of the map, so on update these columns keep their stored value
        // and on insert they stay NULL.
        if(!StringUtils.isBlank(userInfo.getLoginName())) {
            values.put(COLUMN_NAME_LOGIN_NAME, userInfo.getLoginName());
        }
        if(!StringUtils.isBlank(userInfo.getLoginPwd())) {
            values.put(COLUMN_NAME_LOGIN_PWD, userInfo.getLoginPwd());
        }
        if(!StringUtils.isBlank(userInfo.getUserName())) {
            values.put(COLUMN_NAME_USER_NAME, userInfo.getUserName());
        }

        // Email, guid, devFlag, sex, area and token are always put, so a null getter value
        // overwrites the stored column with NULL.
        values.put(COLUMN_NAME_EMAIL, userInfo.getEmail());
        if(!StringUtils.isBlank(userInfo.getPriKeyInfo())) {
            values.put(COLUMN_NAME_PRI_KEY_INFO, userInfo.getPriKeyInfo());
        }
        if(!StringUtils.isBlank(userInfo.getPubKeyInfo())) {
            values.put(COLUMN_NAME_PUB_KEY_INFO, userInfo.getPubKeyInfo());
        }
        values.put(COLUMN_NAME_GUID, userInfo.getGuid());
        values.put(COLUMN_NAME_DEV_FLAG, userInfo.getDevFlag());
        // When the flag is true the gesture password column is set to an empty string whatever the
        // UserInfo holds; otherwise it is only written when the UserInfo supplies a non-blank
        // value.
        if(isUpdateGesturePwd){
            values.put(COLUMN_NAME_GESTURE_PWD,"");
        }else {
            if (!StringUtils.isBlank(userInfo.getGesturePwd())) {
                values.put(COLUMN_NAME_GESTURE_PWD, userInfo.getGesturePwd());
            }
        }
        if(!StringUtils.isBlank(userInfo.getAaNo())) {
            values.put(COLUMN_NAME_AANO, userInfo.getAaNo());
        }
        if(!StringUtils.isBlank(userInfo.getWxId())) {
            values.put(COLUMN_NAME_WX, userInfo.getWxId());
        }
        if(!StringUtils.isBlank(userInfo.getQq())) {
            values.put(COLUMN_NAME_QQ, userInfo.getQq());
        }
        if(!StringUtils.isBlank(userInfo.getTel())) {
            values.put(COLUMN_NAME_TEL, userInfo.getTel());
        }

        if(!StringUtils.isBlank(userInfo.getHeadUrl())) {
            values.put(COLUMN_NAME_HEAD_URL, userInfo.getHeadUrl());
        }
        values.put(COLUMN_NAME_SEX, userInfo.getSex());
        values.put(COLUMN_NAME_AREA, userInfo.getArea());

        values.put(COLUMN_NAME_TOKEN, userInfo.getToken());

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // Update the first row if one exists, otherwise insert a new one
        long newRowId;
        Cursor cursor = null;
        try {
            // Replaces the connection reopened just above with a writable one before the query,
            // update and insert run.
            db = mDbHelper.getWritableDatabase(MyDbHelper.password_DB);
            // The limit "0,1" means offset 0 and at most one row, and with no sort order SQLite
            // returns whichever row it meets first.
            cursor = db.query(
                    TABLE_NAME,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,               // The sort order
                    "0,1"
            );
            // A row exists, so its Id becomes the return value and only that row is updated;
            // otherwise control goes to the insert branch.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Integer id = cursor.getInt(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_ID));
                // Converts the int Id to a long through its string form; Id 5 becomes "5" and then
                // 5L.
                newRowId = Long.valueOf(id+"");
                // Which row to update, based on the ID
                String selection = COLUMN_NAME_ID + " = ?";
                // The update's affected-row count is discarded, so the method returns the existing
                // Id even if no row was changed.
                db.update(
                        TABLE_NAME,
                        values,
                        selection,
                        new String[]{id+""});
            }else {
                newRowId = db.insert(TABLE_NAME, null, values);
                Log.i(TAG, "newRowId: " + newRowId);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if getColumnIndexOrThrow or
            // the write throws.
            if (cursor != null)
                cursor.close();
        }
        return newRowId;
    }

    /**
     * Updates the contact columns of the rows matching key_uid. A null argument leaves its column
     * untouched, while an empty string clears it. Unlike the other update methods it is not
     * synchronized.
     */
    public int updateEmail(String key_uid, String email,String wxId,String qq,String tel){

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // New values for the contact columns that were given
        ContentValues values = new ContentValues();
        if(email!=null) {
            values.put(COLUMN_NAME_EMAIL, email);
        }
        if(wxId!=null) {
            values.put(COLUMN_NAME_WX, wxId);
        }
        if(qq!=null) {
            values.put(COLUMN_NAME_QQ, qq);
        }
        if(tel!=null) {
            values.put(COLUMN_NAME_TEL, tel);
        }
        // Which row to update, based on the uId
        String selection = COLUMN_NAME_UID + " = ?";
        String[] selectionArgs = { key_uid };

        // Returns the number of rows whose uId matched; an unknown key_uid gives 0.
        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        Log.i(TAG, "update row: " + count);

        return count;
    }

    /**
     * Synchronized on the singleton like the other single-purpose updaters, so these writes do not
     * interleave on the shared db field.
     */
    public synchronized int updatePwd(String key_uid, String loginPwd){

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // New value for one column
        String pwd = TextUtils.isEmpty(loginPwd) ? "" : loginPwd;
        // A null or empty loginPwd is stored as an empty string rather than NULL.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_LOGIN_PWD, pwd);

        // Which row to update, based on the uId
        String selection = COLUMN_NAME_UID + " = ?";
        String[] selectionArgs = { key_uid };

        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        Log.i(TAG, "update row: " + count);

        return count;
    }

    /**
     * Stores the token for the rows matching key_uid; a null or empty token becomes an empty
     * string, and the result is the matched row count.
     */
    public synchronized int updateToken(String key_uid, String token){

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // New value for one column
        String tokenstr = TextUtils.isEmpty(token) ? "" : token;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TOKEN, tokenstr);

        // Which row to update, based on the uId
        String selection = COLUMN_NAME_UID + " = ?";
        String[] selectionArgs = { key_uid };

        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        Log.i(TAG, "update row: " + count);

        return count;

    }

    /**
     * Replaces both key columns and keyPwd in one update for the rows matching key_uid, so every
     * one of them is overwritten even when the caller has only one new value.
     */
    public synchronized int updateKey(String key_uid, String priKeyInfo, String pubKeyInfo,String keyPwd){

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // New values for the key columns
        ContentValues values = new ContentValues();
        // Null key strings are normalized to empty strings, so these columns never become NULL
        // through this method.
        priKeyInfo = priKeyInfo==null?"":priKeyInfo;
        pubKeyInfo = pubKeyInfo==null?"":pubKeyInfo;
        keyPwd = TextUtils.isEmpty(keyPwd)?"":keyPwd;
        values.put(COLUMN_NAME_PRI_KEY_INFO, priKeyInfo);
        values.put(COLUMN_NAME_PUB_KEY_INFO, pubKeyInfo);
        values.put(COLUMN_NAME_KEY_PWD, keyPwd);

        // Which row to update, based on the uId
        String selection = COLUMN_NAME_UID + " = ?";
        String[] selectionArgs = { key_uid };

        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        Log.i(TAG, "update row: " + count);

        return count;

    }

    /**
     * Sets the gesture password for the rows matching key_uid; passing null or "" clears it to an
     * empty string, the same value insertOrUpdate writes when its flag is true.
     */
    public synchronized int updateGesturePwd(String key_uid, String gesturePwd){

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // New value for one column
        String pwd = TextUtils.isEmpty(gesturePwd) ? "" : gesturePwd;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_GESTURE_PWD, pwd);

        // Which row to update, based on the uId
        String selection = COLUMN_NAME_UID + " = ?";
        String[] selectionArgs = { key_uid };

        int count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        Log.i(TAG, "update row: " + count);

        return count;
    }

    /**
     * Returns -1 without touching the database when either argument is blank; otherwise it returns
     * the matched row count, which can be 0.
     */
    public synchronized int updateTel(String key_uid, String tel){
        int count = -1;
        if(StringUtils.isBlank(key_uid) || StringUtils.isBlank(tel)){
            return count;
        }
        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // New value for one column
        String telstr = TextUtils.isEmpty(tel) ? "" : tel;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TEL, telstr);

        // Which row to update, based on the uId
        String selection = COLUMN_NAME_UID + " = ?";
        String[] selectionArgs = { key_uid };

        count = db.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        Log.i(TAG, "update row: " + count);

        return count;
    }

    // Define a projection that specifies which columns from the database
    // you will actually use after this query.
    String[] projection = {
            COLUMN_NAME_ID,
            COLUMN_NAME_UID,
            COLUMN_NAME_AANO,
            COLUMN_NAME_LOGIN_NAME,
            COLUMN_NAME_LOGIN_PWD,
            COLUMN_NAME_USER_NAME,
            COLUMN_NAME_EMAIL,
            COLUMN_NAME_GUID,
            COLUMN_NAME_PRI_KEY_INFO,
            COLUMN_NAME_PUB_KEY_INFO,
            COLUMN_NAME_KEY_PWD,
            COLUMN_NAME_DEV_FLAG,
            COLUMN_NAME_GESTURE_PWD,
            COLUMN_NAME_WX,
            COLUMN_NAME_QQ,
            COLUMN_NAME_TEL,
            COLUMN_NAME_HEAD_URL,
            COLUMN_NAME_SEX,
            COLUMN_NAME_AREA,
            COLUMN_NAME_TOKEN
    };

    /**
     * Deletes every row and then clears the matching in-memory fields in MyLocalInfo. Those fields
     * are cleared even when the table was already empty.
     */
    public int delete(){
        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // Issue SQL statement.
        int count = db.delete(TABLE_NAME, null, null);
        Log.i(TAG, "deleteRow: " + count);
        // Resets the static session values so code that reads MyLocalInfo no longer sees the
        // removed user.
        MyLocalInfo.aaNo = "";
        MyLocalInfo.guid = "";
        MyLocalInfo.key = null;
        MyLocalInfo.rongyunToken = "";
        MyLocalInfo.uid = "";
        MyLocalInfo.uname = "";
        return count;
    }

    /**
     * The argument is not a WHERE clause: it is bound as the Id value, so delete("5") removes the
     * row with Id 5 and returns 1, or 0 if there is none.
     */
    public int delete(String selection){
        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        String[] selectionArgs = { selection };
        int count = db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", selectionArgs);
        Log.i(TAG, "deleteRow: " + count);
        return count;
    }

    /**
     * Never returns null. An empty loginName, or no matching row, yields a fresh UserInfo with
     * unset fields, so callers must check its fields rather than test for null.
     */
    public UserInfo getUserInfoByLoginName(String loginName){
        UserInfo resultInfo = new UserInfo();
        if(StringUtils.isEmpty(loginName)){
            return resultInfo;
        }

        StringBuffer selection = new StringBuffer();
        selection.append(COLUMN_NAME_LOGIN_NAME + " = ? ");

        List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(loginName);

        if(db == null || !db.isOpen()){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }

        Cursor cursor = null;
        try {
            // Selects the projection columns for rows whose loginName equals the argument, limited
            // to the first match by "0,1".
            cursor = db.query(
                    TABLE_NAME,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection.toString(),              // The columns for the WHERE clause
                    selectionArgs.toArray(new String[selectionArgs.size()]),          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,               // The sort order
                    "0,1"
            );

            // getUserList does not close the cursor, which is why the finally block here does.
            List<UserInfo> rlist = getUserList(cursor);
            if(rlist != null && rlist.size()>0){
                resultInfo = rlist.get(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return resultInfo;

    }

    /**
     * Reads the first row returned by an unfiltered, unsorted query, the same row insertOrUpdate
     * would update; an empty table gives an empty UserInfo.
     */
    public UserInfo getUserInfo(){
            UserInfo resultInfo = new UserInfo();
            if(db == null || !db.isOpen()){
                db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
            }

            Cursor cursor = null;
            try {
                // Queries the projection columns, which are the columns getUserList looks up by
                // name.
                cursor = db.query(
                        TABLE_NAME,   // The table to query
                        projection,             // The array of columns to return (pass null to get all)
                        null,              // The columns for the WHERE clause
                        null,          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null,               // The sort order
                        "0,1"
                );

                List<UserInfo> rlist = getUserList(cursor);
                if(rlist != null && rlist.size()>0){
                    resultInfo = rlist.get(0);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return resultInfo;
    }


    /**
     * Turns every row of the cursor into a UserInfo, in cursor order. A null cursor or one with no
     * rows gives an empty list. The caller keeps ownership of the cursor and must close it.
     */
    public List<UserInfo> getUserList(Cursor cursor) {
        List<UserInfo> rlist = new ArrayList<>();
        if (cursor != null) {

            // Positions the cursor on the first row; the loop then runs getCount times and
            // advances once at the end of each pass.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                // Columns are found by name, so the cursor must have been built from a projection
                // containing each of them; getColumnIndexOrThrow throws IllegalArgumentException
                // for a missing one.
                Integer id = cursor.getInt(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_ID));
                String uId = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_UID));
                String loginNameStr = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_LOGIN_NAME));
                String loginPwd = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_LOGIN_PWD));
                String userName = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_USER_NAME));
                String guid = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_GUID));
                String priKeyInfo = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_PRI_KEY_INFO));
                String pubKeyInfo = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_PUB_KEY_INFO));
                String devFlag = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_DEV_FLAG));
                String email = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_EMAIL));
                String gesturePwd = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_GESTURE_PWD));
                String aaNo = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_AANO));
                String tel = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_TEL));
                String wx = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_WX));
                String qq = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_QQ));

                String sex = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_SEX));
                String area = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_AREA));
                String headUrl = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_HEAD_URL));


                String token = cursor.getString(
                        cursor.getColumnIndexOrThrow(COLUMN_NAME_TOKEN));
                // Copies the values read above into a new object; a NULL column arrives as a null
                // String from getString.
                UserInfo userInfo = new UserInfo();
                userInfo.setId(id);
                userInfo.setLoginName(loginNameStr);
                userInfo.setLoginPwd(loginPwd);
                userInfo.setuId(uId);
                userInfo.setGuid(guid);
                userInfo.setPriKeyInfo(priKeyInfo);
                userInfo.setPubKeyInfo(pubKeyInfo);
                userInfo.setDevFlag(devFlag);
                userInfo.setEmail(email);
                userInfo.setUserName(userName);
                userInfo.setGesturePwd(gesturePwd);
                userInfo.setAaNo(aaNo);
                userInfo.setTel(tel);
                userInfo.setWxId(wx);
                userInfo.setQq(qq);
                userInfo.setSex(sex);
                userInfo.setArea(area);
                userInfo.setHeadUrl(headUrl);

                userInfo.setToken(token);
                rlist.add(userInfo);
                // Advancing here is what moves the next iteration onto the following row; without
                // it every entry would repeat the first row.
                cursor.moveToNext();
            }
        }
        return rlist;
    }

}
