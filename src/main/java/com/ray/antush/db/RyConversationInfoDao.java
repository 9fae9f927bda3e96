/*
 * Keeps one summary row per local user and conversation target in an encrypted SQLCipher table, so
 * a recent-contacts list can be built from local data. converTo maps a RongIMClient.Conversation
 * into RyConversationinfo, and insert, update or insertOrUpdate then write it. Narrower methods
 * change single fields: the top flag, the unread count, or the title, phone and head image. The
 * insert, update and delete paths scope their SQL by MyLocalInfo.uid, read at call time, while the
 * two lookups and updateHeadUrl take the user id as an argument. All methods share one
 * SQLiteDatabase field, and each reopens it on demand.
 */
package com.ray.antush.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.StringUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The constructor is public, but getInstance keeps one shared instance. Any method that finds the
 * db field null or closed reassigns it, and no database call here is wrapped in a lock.
 */
public class RyConversationInfoDao {

    private static final String TAG = "RyConversationInfoDao";

    public final static int DEFAULT_NUM = 300;
    public static final String TABLE_NAME = "RyConversationInfo";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite treats it as an alias of the rowid, and the value
     * returned by insert is this Id. No method in this class sets it explicitly.
     */
    public static final String COLUMN_ID = "Id";  
    /**
     * Identifies a conversation together with targetId. The schema has no unique constraint on
     * that pair, so only the lookup in insertOrUpdate keeps it to one row.
     */
    public static final String COLUMN_UID = "uId"; 
    /**
     * converTo always fills this with the PRIVATE type name. The read methods ignore the stored
     * value and set PRIVATE themselves.
     */
    public static final String COLUMN_conversationType = "conversationType";
    public static final String COLUMN_targetId = "targetId";
    public static final String COLUMN_conversationTitle = "conversationTitle";
    public static final String COLUMN_unreadMessageCount = "unreadMessageCount";
    /**
     * Holds the comma-joined status string built by converTo. update writes it only when it is
     * non-null.
     */
    public static final String COLUMN_receivedStatus = "receivedStatus";
    public static final String COLUMN_sentStatus = "sentStatus";
    /**
     * insertOrUpdate never lets this value decrease for an existing row. It is also the second
     * sort key in ORDER_BY_QUERY.
     */
    public static final String COLUMN_receivedTime = "receivedTime";
    public static final String COLUMN_sentTime = "sentTime";
    public static final String COLUMN_objectName = "objectName";
    public static final String COLUMN_senderUserId = "senderUserId";
    public static final String COLUMN_senderUserName = "senderUserName";
    public static final String COLUMN_latestMessageId = "latestMessageId";
    public static final String COLUMN_notificationStatus = "notificationStatus";
    /**
     * converTo stores 1 or 0 here, and updateIsTop stores the Long it is given. It is the first
     * sort key, so pinned rows come first.
     */
    public static final String COLUMN_isTop = "isTop";
    /**
     * Only updateHeadUrl writes this column; insert and update leave it untouched.
     */
    public static final String COLUMN_tel = "tel";
    /**
     * Like tel, only updateHeadUrl writes this column, and only when its argument is non-blank.
     */
    public static final String COLUMN_headUrl = "headUrl";
    /**
     * Written by insert in every case, and by update only when the value is non-null. Only query
     * reads it back.
     */
    public static final String COLUMN_EXT = "ext";
    public static final String COLUMN_EXT1 = "ext1";
    public static final String COLUMN_EXT2 = "ext2";

    private static final String COMMA_SEP = ",";
    
    private static final String INTEGER_TYPE = " INTEGER";
    
    private static final String TEXT_TYPE = " TEXT";
    
    // 创建数据库表
    public static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + COLUMN_ID + " INTEGER PRIMARY KEY,"
        + COLUMN_UID + TEXT_TYPE + COMMA_SEP
        + COLUMN_conversationType + TEXT_TYPE + COMMA_SEP
        + COLUMN_targetId + TEXT_TYPE + COMMA_SEP
        + COLUMN_conversationTitle + TEXT_TYPE + COMMA_SEP
        + COLUMN_unreadMessageCount + TEXT_TYPE + COMMA_SEP
        + COLUMN_isTop + INTEGER_TYPE + COMMA_SEP
        + COLUMN_tel + INTEGER_TYPE + COMMA_SEP
        + COLUMN_headUrl + INTEGER_TYPE + COMMA_SEP
        + COLUMN_receivedStatus + TEXT_TYPE + COMMA_SEP
        + COLUMN_sentStatus + TEXT_TYPE + COMMA_SEP
        + COLUMN_receivedTime + TEXT_TYPE + COMMA_SEP
        + COLUMN_sentTime + TEXT_TYPE + COMMA_SEP
        + COLUMN_objectName + TEXT_TYPE + COMMA_SEP
        + COLUMN_senderUserId + TEXT_TYPE + COMMA_SEP
        + COLUMN_senderUserName + TEXT_TYPE + COMMA_SEP
        + COLUMN_latestMessageId + TEXT_TYPE + COMMA_SEP
        + COLUMN_notificationStatus + TEXT_TYPE + COMMA_SEP
        + COLUMN_EXT + TEXT_TYPE+ COMMA_SEP
        + COLUMN_EXT1 + TEXT_TYPE + COMMA_SEP
        + COLUMN_EXT2 + TEXT_TYPE
        + " )";
    
    // 删除表
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "+TABLE_NAME;

    // 查询语句
    public static final String QUERY_SQL_BY_TARGET_ID = COLUMN_UID + " = ? and " + COLUMN_targetId + " = ? ";
    // 查询语句
    public static final String SQL_QUERY_COUNT_TARGET_ID = "select count(*) from "+ TABLE_NAME +" where "+QUERY_SQL_BY_TARGET_ID;

    /**
     * Sort used by query: rows with isTop 1 come before 0, and within each group the largest
     * receivedTime comes first.
     */
    public static final String ORDER_BY_QUERY = COLUMN_isTop+" DESC,"+COLUMN_receivedTime+" DESC";

    /**
     * Same condition as QUERY_SQL_BY_TARGET_ID. Its arguments go in the order uid, then targetId.
     */
    public static final String DEL_SQL_BY_TARGET_ID = COLUMN_UID + " = ? AND " + COLUMN_targetId + " = ?";
    
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    static volatile RyConversationInfoDao conversationInfoDao;

    /**
     * Columns fetched by both read methods. getColumnIndexOrThrow throws for any column not listed
     * here, so a column newly read in a loop must be added here too.
     */
    String[] projection = {
            COLUMN_ID,
            COLUMN_UID,
            COLUMN_conversationType,
            COLUMN_targetId,
            COLUMN_conversationTitle,
            COLUMN_unreadMessageCount,
            COLUMN_isTop,
            COLUMN_receivedStatus,
            COLUMN_sentStatus,
            COLUMN_receivedTime,
            COLUMN_sentTime,
            COLUMN_objectName,
            COLUMN_senderUserId,
            COLUMN_senderUserName,
            COLUMN_latestMessageId,
            COLUMN_notificationStatus,
            COLUMN_tel,
            COLUMN_headUrl,
            COLUMN_EXT
    };
    
    /**
     * Obtained once in the constructor and used afterwards only to reopen db with
     * MyDbHelper.password_DB.
     */
    private MyDbHelper mDbHelper;  
    /**
     * Shared by every method. Each method checks it first and reopens it through mDbHelper when it
     * is null or closed, so a close elsewhere is recovered on the next call.
     */
    private SQLiteDatabase db = null;

    public RyConversationInfoDao(Context context){
        // SQLCipher needs its native libraries loaded before any database is opened, so this call
        // must come before getReadableDatabase.
        SQLiteDatabase.loadLibs(context);
        mDbHelper = MyDbHelper.getMySQLHelper(context);
        db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
    }

    /**
     * The outer check avoids locking once the instance exists, and the inner check stops two
     * racing threads from each building one. Only the first call's context is used; later contexts
     * are ignored.
     */
    public static RyConversationInfoDao getInstance(Context context){
        if(conversationInfoDao==null){
            synchronized (RyConversationInfoDao.class) {
                if(conversationInfoDao==null){
                    conversationInfoDao = new RyConversationInfoDao(context);
                }
            }
        }
        return conversationInfoDao;
    }

    /**
     * converTo returns null for a null conversation or a null targetId, and insertOrUpdate then
     * reports -2.
     */
    public long insertOrUpdateConversation(RongIMClient.Conversation conversation){
        RyConversationinfo conversationInfo = converTo(conversation);
        return insertOrUpdate(conversationInfo);
    }

    /**
     * 已存在则更新并返回更新结果，否则插入并返回0
     */
    public long insertOrUpdate(RyConversationinfo conversationInfo){
        long rowNum = -1;
        if(conversationInfo==null || conversationInfo.getTargetId()==null ){
            return -2;
        }
        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        try {
            // The lookup uses MyLocalInfo.uid; when that is blank the lookup returns null and the
            // row is inserted. An exception thrown by the lookup is caught below.
            RyConversationinfo existInfo = getConverstaionByAAId(MyLocalInfo.uid, conversationInfo.getTargetId());
            if(existInfo!= null){
                // Keeps the stored time from moving backwards. With 200 stored and 100 incoming,
                // 200 is written; with 300 incoming, 300 is written. This also changes the
                // caller's object.
                if(conversationInfo.getReceivedTime()<existInfo.getReceivedTime()){
                    conversationInfo.setReceivedTime(existInfo.getReceivedTime());
                }
                rowNum = update(conversationInfo);
            }else{
                // The new row id from insert is dropped. The caller gets 0 for an insert, -1 for a
                // caught exception, -2 for null input or a null targetId, and otherwise
                // the result of update.
                insert(conversationInfo);
                rowNum = 0;
            }
        } catch (Exception e) {
            Log.e(TAG,"保存失败"+e.getMessage());
            // Failures are logged and reported as -1.
            return -1;
        }
        return rowNum;
    }
    
    /**
     * Returns -2 when converTo yields null.
     */
    public long insert(RongIMClient.Conversation conversation){
        RyConversationinfo conversationInfo = converTo(conversation);
        return insert(conversationInfo);
    }

    /**
     * Writes every field, null or blank included, and takes uid from MyLocalInfo.uid rather than
     * the object. tel and headUrl are not set. There is no existence check, so a direct call for
     * an existing pair adds a second row. Returns -2 for null input; otherwise it returns the new
     * Id, or -1 when the insert fails.
     */
    public long insert(RyConversationinfo conversationInfo){
        if(conversationInfo == null){
            return -2;
        }

        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, MyLocalInfo.uid);
        values.put(COLUMN_conversationTitle, conversationInfo.getConversationTitle());
        values.put(COLUMN_conversationType, conversationInfo.getConversationType());
        values.put(COLUMN_isTop, conversationInfo.getIsTop());
        values.put(COLUMN_latestMessageId, conversationInfo.getLatestMessageId());
        values.put(COLUMN_notificationStatus, conversationInfo.getNotificationStatus());
        values.put(COLUMN_objectName, conversationInfo.getObjectName());
        values.put(COLUMN_receivedStatus, conversationInfo.getReceivedStatus());
        values.put(COLUMN_receivedTime, conversationInfo.getReceivedTime());
        values.put(COLUMN_senderUserId, conversationInfo.getSenderUserId());
        values.put(COLUMN_senderUserName, conversationInfo.getSenderUserName());
        values.put(COLUMN_sentStatus, conversationInfo.getSentStatus());
        values.put(COLUMN_sentTime, conversationInfo.getSentTime());
        values.put(COLUMN_targetId, conversationInfo.getTargetId());
        values.put(COLUMN_unreadMessageCount, conversationInfo.getUnreadMessageCount());
        values.put(COLUMN_EXT, conversationInfo.getExt());

        // Insert the new row, returning the row id of the new row
        long newRowId = db.insert(TABLE_NAME, null, values);
        Log.i(TAG,"newRowId: "+ newRowId);
        return newRowId;
    }

    /**
     * Returns -2 when converTo yields null.
     */
    public long update(RongIMClient.Conversation conversation){
        RyConversationinfo conversationInfo = converTo(conversation);
        return update(conversationInfo);
    }

    /**
     * Partial update keyed by MyLocalInfo.uid and targetId. Null or blank titles, names and object
     * names are skipped, as are null statuses and ext. Type, isTop, latestMessageId, receivedTime,
     * sentTime and the unread count are always written. Returns the number of rows changed (0 when
     * nothing matches), -1 after an exception, or -2 for null input.
     */
    public long update(RyConversationinfo conversationInfo){

        if(conversationInfo == null){
            return -2;
        }

        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        long newRowId = -1;
        ContentValues values = new ContentValues();
        // A blank title is skipped, so a conversation that arrives without a title keeps the one
        // stored earlier, for example by updateHeadUrl.
        if(!StringUtils.isBlank(conversationInfo.getConversationTitle())) {
            values.put(COLUMN_conversationTitle, conversationInfo.getConversationTitle());
        }
        values.put(COLUMN_conversationType, conversationInfo.getConversationType());
        // isTop is always written, so a conversation converted with isTop false resets a pin that
        // was set through updateIsTop.
        values.put(COLUMN_isTop, conversationInfo.getIsTop());
        values.put(COLUMN_latestMessageId, conversationInfo.getLatestMessageId());
        if(conversationInfo.getNotificationStatus()!= null) {
            values.put(COLUMN_notificationStatus, conversationInfo.getNotificationStatus());
        }
        if(!StringUtils.isBlank(conversationInfo.getObjectName())) {
            values.put(COLUMN_objectName, conversationInfo.getObjectName());
        }
        if(conversationInfo.getReceivedStatus()!= null) {
            values.put(COLUMN_receivedStatus, conversationInfo.getReceivedStatus());
        }
        values.put(COLUMN_receivedTime, conversationInfo.getReceivedTime());
        if(!StringUtils.isBlank(conversationInfo.getSenderUserId())) {
            values.put(COLUMN_senderUserId, conversationInfo.getSenderUserId());
        }
        if(!StringUtils.isBlank(conversationInfo.getSenderUserName())){
            values.put(COLUMN_senderUserName, conversationInfo.getSenderUserName());
        }
        if(conversationInfo.getSentStatus()!= null) {
            values.put(COLUMN_sentStatus, conversationInfo.getSentStatus());
        }
        if(conversationInfo.getExt()!= null) {
            values.put(COLUMN_EXT, conversationInfo.getExt());
        }
        values.put(COLUMN_sentTime, conversationInfo.getSentTime());
        values.put(COLUMN_unreadMessageCount, conversationInfo.getUnreadMessageCount());
        // Which row to update, based on uid and targetId
        String selection = QUERY_SQL_BY_TARGET_ID;
        try {
            // db.update returns the count of affected rows, not a row id, despite the variable
            // name.
            newRowId = db.update(
                    TABLE_NAME,
                    values,
                    selection,
                    new String[]{MyLocalInfo.uid, conversationInfo.getTargetId()});
            Log.i(TAG,"newRowId: "+ newRowId);
        } catch (Exception e) {
            Log.e(TAG,"更新失败"+e.getMessage());
        }

        return newRowId;
    }

    /**
     * Marks a conversation read. The unread count is always set to 0; latestMessageId and
     * receivedTime change only when positive, and objectName only when unreadMessage is non-blank.
     * Example: (t, 0, 0, null) only zeroes the count, while (t, 42, 1000, "x") also writes 42,
     * 1000 and "x". Returns affected rows, -1 after an exception, or -2 for a blank targetId.
     */
    public long updateReceiveTime(String targetId,int lastMessageId,long lastReceiveTime,String unreadMessage){

        if(StringUtils.isBlank(targetId)){
            return -2;
        }

        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        
        long newRowId = -1;

        ContentValues values = new ContentValues();
        if(lastMessageId>0) {
            values.put(COLUMN_latestMessageId, lastMessageId);
        }
        if(!StringUtils.isBlank(unreadMessage)) {
            // The unreadMessage argument is stored in the objectName column.
            values.put(COLUMN_objectName, unreadMessage);
        }
        if(lastReceiveTime>0) {
            values.put(COLUMN_receivedTime, lastReceiveTime);
        }
        values.put(COLUMN_unreadMessageCount, 0);

        // Which row to update, based on uid and targetId
        String selection = QUERY_SQL_BY_TARGET_ID;
        try {
            newRowId = db.update(
                    TABLE_NAME,
                    values,
                    selection,
                    new String[]{MyLocalInfo.uid, targetId});
            Log.i(TAG,"newRowId: "+ newRowId);
        } catch (Exception e) {
            Log.e(TAG,"更新失败"+e.getMessage());
        }

        return newRowId;
    }

    
    /**
     * Only a null targetId returns -2; an empty string still runs the update. A null isTop is
     * stored as SQL NULL. Returns affected rows, or -1 after an exception.
     */
    public long updateIsTop(String targetId,Long isTop){

        if(targetId==null){
            return -2;
        }

        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        long newRowId = -1;
        ContentValues values = new ContentValues();
        values.put(COLUMN_isTop, isTop);

        // Which row to update, based on uid and targetId
        String selection = QUERY_SQL_BY_TARGET_ID;
        try {
            newRowId = db.update(
                    TABLE_NAME,
                    values,
                    selection,
                    new String[]{MyLocalInfo.uid, targetId});
            Log.i(TAG,"newRowId: "+ newRowId);
        } catch (Exception e) {
            Log.e(TAG,"更新失败"+e.getMessage());
        }

        return newRowId;
    }

    /**
     * Sets the exact count, unlike updateReceiveTime, which resets it to 0. Either null argument
     * returns -2 before the database is touched.
     */
    public long updateUnReadCount(String targetId,Integer unReadCount) {
        long newRowId = -1;

        if(targetId==null || unReadCount==null){
            return -2;
        }

        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_unreadMessageCount, unReadCount);

        String selection = QUERY_SQL_BY_TARGET_ID;
        try {
            newRowId = db.update(
                    TABLE_NAME,
                    values,
                    selection,
                    new String[]{MyLocalInfo.uid, targetId});
            Log.i(TAG,"newRowId: "+ newRowId);
        } catch (Exception e) {
            Log.e(TAG,"更新失败"+e.getMessage());
        }

        return newRowId;
    }

    /**
     * Scoped by the uId argument rather than MyLocalInfo.uid. Only non-blank values are written;
     * when all three are blank no SQL runs and -1 is returned. There is no try/catch, so database
     * exceptions reach the caller, unlike the other update methods.
     */
    public long updateHeadUrl(String uId,String targetId,String conversationTitle,String tel,String headUrl) {
        if(StringUtils.isBlank(uId) || StringUtils.isBlank(targetId)){
            return -2;
        }
        
        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        long newRowId = -1;
            ContentValues values = new ContentValues();
        if(!StringUtils.isBlank(conversationTitle)) {
            values.put(COLUMN_conversationTitle, conversationTitle);
        }
        if(!StringUtils.isBlank(tel)) {
            values.put(COLUMN_tel, tel);
        }
        if(!StringUtils.isBlank(headUrl)) {
            values.put(COLUMN_headUrl, headUrl);
        }

        // An empty ContentValues is never passed to db.update.
        if(values.size()!=0){
            String whereClause = QUERY_SQL_BY_TARGET_ID;
            newRowId = db.update(TABLE_NAME, values, whereClause, new String[]{uId, targetId});
        }

        return newRowId;
    }

    /**
     * Returns the first row matching both ids. It returns null for a blank argument or when no row
     * matches. Query exceptions propagate to the caller, and the finally block still closes the
     * cursor.
     */
    public RyConversationinfo getConverstaionByAAId(String qryUid,String qryTargetId) {
        RyConversationinfo conversationInfoResult = null;
        if(StringUtils.isBlank(qryUid) || StringUtils.isBlank(qryTargetId)){
            return null;
        }

        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }

        String selection = QUERY_SQL_BY_TARGET_ID;
        String[] selectionArgs = {qryUid,qryTargetId} ;


        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_NAME,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,  		            // The sort order
                    "0,1"          // 返回一条记录
            );
            // The result of moveToFirst is ignored. getCount guards the empty case before any
            // column is read.
            cursor.moveToFirst();
            if(cursor.getCount()>0) {
                String conversationTitle = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_conversationTitle));
                // Every column is read as a string, whatever its declared type. The numeric fields
                // go through DigitUtil with 0 as the default argument.
                String isTop = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_isTop));
                String latestMessageId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_latestMessageId));
                String notificationStatus = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_notificationStatus));
                String objectName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_objectName));
                String receivedTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_receivedTime));
                String senderUserId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_senderUserId));
                String senderUserName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_senderUserName));
                String sentStatus = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_sentStatus));
                String sentTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_sentTime));
                String targetId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_targetId));
                String unreadMessageCount = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_unreadMessageCount));
                String tel = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_tel));
                String headUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_headUrl));

                conversationInfoResult = new RyConversationinfo();
                conversationInfoResult.setConversationTitle(conversationTitle);
                // The stored conversationType is not read. The result always reports PRIVATE and
                // carries no receivedStatus or ext value.
                conversationInfoResult.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());
                conversationInfoResult.setIsTop(DigitUtil.parseToInt(isTop, 0));
                conversationInfoResult.setLatestMessageId(DigitUtil.parseToInt(latestMessageId,0));
                conversationInfoResult.setObjectName(objectName);
                conversationInfoResult.setReceivedTime(DigitUtil.parseToLong(receivedTime,0));
                conversationInfoResult.setSenderUserId(senderUserId);
                conversationInfoResult.setSenderUserName(senderUserName);
                conversationInfoResult.setSentStatus(sentStatus);
                conversationInfoResult.setNotificationStatus(notificationStatus);
                conversationInfoResult.setSentTime(DigitUtil.parseToLong(sentTime, 0));
                conversationInfoResult.setTargetId(targetId);
                conversationInfoResult.setUnreadMessageCount(DigitUtil.parseToInt(unreadMessageCount,0));
                conversationInfoResult.setTel(tel);
                conversationInfoResult.setHeadUrl(headUrl);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conversationInfoResult;
    }

    /*
        获取最近联系人
     */
    public List<RyConversationinfo> query(String uid, int start, int count){
        // The returned list is never null. An empty uid yields an empty list without opening the
        // database.
        List<RyConversationinfo> rlist = new ArrayList<RyConversationinfo>();
        if(StringUtils.isEmpty(uid)){
            return rlist;
        }
        // Normalises paging: a negative start becomes 0 and a count of 0 or less becomes 20. For
        // example, (uid, -5, 0) reads the first 20 rows.
        if(start < 0){
            start = 0;
        }
        if(count<= 0) {
            count = 20;
        }
        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }

        List<String> selectionParamList = new ArrayList<String>();
        selectionParamList.add(uid);

        // The only filter is uid, so selectionArgs holds exactly that one value.
        StringBuffer selectionBuff = new StringBuffer();
        selectionBuff.append(COLUMN_UID + " = ? ");
        String selection = selectionBuff.toString();
        String[] selectionArgs = selectionParamList.toArray(new String[]{});

        String orderBy = ORDER_BY_QUERY;
        // SQLite reads "offset,count" in LIMIT, so start 40 and count 20 return the 41st to 60th
        // rows in ORDER_BY_QUERY order.
        String limits = start+","+count;


        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_NAME,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    orderBy,  			// The sort order
                    limits
            );

            cursor.moveToFirst();
            // Runs once per row already bounded by the limit, advancing with moveToNext at the end
            // of each pass.
            for(int i=0;i<cursor.getCount();i++){
                String conversationTitle = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_conversationTitle));
                String isTop = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_isTop));
                String latestMessageId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_latestMessageId));
                String notificationStatus = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_notificationStatus));
                String objectName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_objectName));
                String receivedTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_receivedTime));
                String senderUserId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_senderUserId));
                String senderUserName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_senderUserName));
                String sentStatus = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_sentStatus));
                String sentTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_sentTime));
                String targetId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_targetId));
                String unreadMessageCount = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_unreadMessageCount));
                String tel = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_tel));
                String headUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_headUrl));
                String ext = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXT));

                RyConversationinfo conversationInfoResult = new RyConversationinfo();
                conversationInfoResult.setConversationTitle(conversationTitle);
                // Same mapping as getConverstaionByAAId, plus the ext column.
                conversationInfoResult.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());
                conversationInfoResult.setIsTop(DigitUtil.parseToInt(isTop, 0));
                conversationInfoResult.setLatestMessageId(DigitUtil.parseToInt(latestMessageId,0));
                conversationInfoResult.setObjectName(objectName);
                conversationInfoResult.setReceivedTime(DigitUtil.parseToLong(receivedTime, 0));
                conversationInfoResult.setSenderUserId(senderUserId);
                conversationInfoResult.setSenderUserName(senderUserName);
                conversationInfoResult.setSentStatus(sentStatus);
                conversationInfoResult.setNotificationStatus(notificationStatus);
                conversationInfoResult.setSentTime(DigitUtil.parseToLong(sentTime, 0));
                conversationInfoResult.setTargetId(targetId);
                conversationInfoResult.setUnreadMessageCount(DigitUtil.parseToInt(unreadMessageCount, 0));
                conversationInfoResult.setTel(tel);
                conversationInfoResult.setHeadUrl(headUrl);
                conversationInfoResult.setExt(ext);

                rlist.add(conversationInfoResult);

                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rlist;
    }

    /**
     * Deletes every row for MyLocalInfo.uid and targetId, duplicates included, and returns how
     * many were removed. An empty or whitespace-only targetId returns 0 without touching the
     * database. Exceptions are not caught.
     */
    public int deleteByTargetId(String targetId){
        int deleteRow=0;
        if(targetId==null || targetId.trim().length()==0) {
            return 0;
        }
        if(db==null || db.isOpen()==false){
            db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
        }
        // Define 'where' part of query.
        String selection = DEL_SQL_BY_TARGET_ID;
        // Specify arguments in placeholder order.
        String[] selectionArgs = { MyLocalInfo.uid, targetId };

        deleteRow = db.delete(TABLE_NAME, selection, selectionArgs);
        Log.i(TAG,"deleteRow: "+ deleteRow);
        return deleteRow;
    }
    
    /**
     * 将Conversation对象参数转换成RyConversation对象
     * @return RyConversation
     */
    public static RyConversationinfo converTo(RongIMClient.Conversation conversation){
    	// A null here makes the conversion overloads of insert, update and insertOrUpdate return
    	// -2.
    	if(conversation == null || conversation.getTargetId() == null ){
    		return null;
    	}
        RyConversationinfo conversationInfo = new RyConversationinfo();
        conversationInfo.setConversationTitle(conversation.getConversationTitle());
        conversationInfo.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());
        // The boolean pin flag becomes 1 or 0, which the isTop sort in ORDER_BY_QUERY relies on.
        conversationInfo.setIsTop(conversation.isTop() ? 1 : 0);
        conversationInfo.setLatestMessageId(conversation.getLatestMessageId());
        // notificationStatus and sentStatus are stored by enum name.
        conversationInfo.setNotificationStatus(conversation.getNotificationStatus().name());
        conversationInfo.setObjectName(conversation.getObjectName());
        if( conversation.getReceivedStatus()!=null) {
            // Packs the received status as "read,listened,download,flag", with each boolean
            // written as 1 or 0. Read true, listened false, downloaded true and flag 5 give
            // "1,0,1,5". No method in this class splits it back.
            conversationInfo.setReceivedStatus(( conversation.getReceivedStatus().isRead() ? "1" : "0") + "," +
                    ( conversation.getReceivedStatus().isListened() ? "1" : "0") + "," +
                    ( conversation.getReceivedStatus().isDownload() ? "1" : "0") + "," +
                    conversation.getReceivedStatus().getFlag());
        }
        conversationInfo.setReceivedTime(conversation.getReceivedTime());
        conversationInfo.setSenderUserId(conversation.getSenderUserId());
        conversationInfo.setSenderUserName(conversation.getSenderUserName());
        conversationInfo.setSentStatus(conversation.getSentStatus().name());
        conversationInfo.setSentTime(conversation.getSentTime());
        conversationInfo.setTargetId(conversation.getTargetId());
        conversationInfo.setUnreadMessageCount(conversation.getUnreadMessageCount());
        // insert takes uid from MyLocalInfo.uid directly, not from this field.
        conversationInfo.setUid(MyLocalInfo.uid);

        return conversationInfo;
    }

}
