/*
 * Saves operation-log records to an encrypted SQLCipher table and reads them back as LogInfo
 * objects. The constructor loads the native libraries, gets the helper and opens a database handle
 * that every method reuses, reopening it if it has been closed. insert writes one row, the two
 * delete methods remove all rows or one row by Id, and both query methods pass their cursor to
 * getUserList, which turns each row into a LogInfo. Only insert locks on the helper; the other
 * methods run unsynchronized.
 */
package com.ray.antush.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ray.antush.db.pojo.LogInfo;
import com.ray.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LogInfoDao {

	private static final String TAG = "LogInfoDao";

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";

	public static final String TABLE_NAME = "LogInfo";

	public static final String COLUMN_NAME_ID = "Id";
	public static final String COLUMN_NAME_UID = "uId";
	/** 操作日期 **/
	public static final String COLUMN_NAME_OPT_DATE = "optDate";
	/** 操作类型 **/
	public static final String COLUMN_NAME_OPT_TYPE = "optType";
	/** 操作对象名称 **/
	public static final String COLUMN_NAME_OBJ_NAME = "objName";
	/** 操作内容 **/
	public static final String COLUMN_NAME_CONTENT = "content";
	/** 设备标志 **/
	public static final String COLUMN_NAME_DEV_FLAG = "devFlag";
	/** LBS,经度,纬度 **/
	public static final String COLUMN_NAME_LBS = "LBS";
	public static final String COLUMN_NAME_LONGITUDE = "LONGITUDE";
	/** 纬度 **/
	public static final String COLUMN_NAME_LATITUDE = "LATITUDE";
	/** 扩展1 **/
	public static final String COLUMN_NAME_EXT = "ext";
	/** 扩展2 **/
	public static final String COLUMN_NAME_EXT1 = "ext1";
	/** 扩展3 **/
	public static final String COLUMN_NAME_EXT2 = "ext2";

	/**
	 * Builds the schema DDL; IF NOT EXISTS makes running it again harmless, and Id is declared
	 * INTEGER PRIMARY KEY so SQLite assigns it on insert and db.insert returns it as the row id.
	 */
	public static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COLUMN_NAME_ID
			+ " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME_UID
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_OPT_DATE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_OPT_TYPE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_OBJ_NAME
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_CONTENT
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_LBS
			+ TEXT_TYPE
			+ COMMA_SEP 
			+ COLUMN_NAME_LONGITUDE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ TEXT_TYPE
			+ COMMA_SEP 
			+ COLUMN_NAME_LATITUDE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_DEV_FLAG
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_EXT
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_EXT1
			+ TEXT_TYPE
			+ COMMA_SEP
			+ COLUMN_NAME_EXT2
			+ TEXT_TYPE + " )";

	/**
	 * Drops the whole table, so all stored log rows are lost when this runs.
	 */
	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	private MyDbHelper mDbHelper;
	/**
	 * Cached handle shared by all methods; each method checks it and reopens it when it is null or
	 * closed.
	 */
	private SQLiteDatabase db = null;

	/**
	 * The seven columns read back; getUserList looks up each one with getColumnIndexOrThrow, so
	 * removing a name here makes reading fail with an IllegalArgumentException.
	 */
	String[] projection = { LogInfoDao.COLUMN_NAME_ID,
			LogInfoDao.COLUMN_NAME_UID, LogInfoDao.COLUMN_NAME_OPT_DATE,
			LogInfoDao.COLUMN_NAME_OPT_TYPE, LogInfoDao.COLUMN_NAME_OBJ_NAME,
			LogInfoDao.COLUMN_NAME_CONTENT, LogInfoDao.COLUMN_NAME_DEV_FLAG };

	public LogInfoDao(Context context) {
		// SQLCipher's native libraries must be loaded before the helper opens any database.
		SQLiteDatabase.loadLibs(context); 
		mDbHelper = MyDbHelper.getMySQLHelper(context);
		db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
	}

	/**
	 * 添加一条记录
	 * 
	 * @param entity
	 * @return
	 */
	public long insert(LogInfo entity) {
		// Stays -1 if nothing is inserted; db.insert also reports failure with -1, as in Android's
		// SQLite API.
		long newRowId = -1;
		// Serializes inserts among threads that lock the same helper object; deletes and queries
		// take no such lock.
		synchronized (mDbHelper) {
			if (db == null || !db.isOpen()) {
				db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
			}
			// Only six columns are written; Id is left out so SQLite generates it.
			ContentValues values = new ContentValues();
			values.put(LogInfoDao.COLUMN_NAME_UID, entity.getuId());
			values.put(LogInfoDao.COLUMN_NAME_OPT_DATE, entity.getOptDate());
			values.put(LogInfoDao.COLUMN_NAME_OPT_TYPE, entity.getOptType());
			values.put(LogInfoDao.COLUMN_NAME_OBJ_NAME, entity.getObjName());
			values.put(LogInfoDao.COLUMN_NAME_CONTENT, entity.getContent());
			values.put(LogInfoDao.COLUMN_NAME_DEV_FLAG, entity.getDevFlag());
			try {
				// Insert the new row, returning the primary key value of the
				// newrow
				newRowId = db.insert(LogInfoDao.TABLE_NAME, null, values);
				Log.i(TAG, "newRowId: " + newRowId);
			} catch (Throwable e) {
				// Rethrows unchanged, so the caller sees the original error and gets no return
				// value.
				throw e;
			}
		}
		return newRowId;
	}

	/**
	 * 删除所有的记录
	 * 
	 * @return
	 */
	public int delete() {
		if (db == null || !db.isOpen()) {
			db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
		}

		int deleteRowId = 0;
		// The handle is replaced with a writable one before deleting; a null selection and null
		// arguments make delete remove every row and return how many were removed.
		try {
			db = mDbHelper.getWritableDatabase(MyDbHelper.password_DB);
			// Define 'where' part of query.
			String selection = null;
			// Specify arguments in placeholder order.
			String[] selectionArgs = null;
			// Issue SQL statement.
			deleteRowId = db.delete(LogInfoDao.TABLE_NAME, selection,
					selectionArgs);
			Log.i(TAG, "deleteRowId: " + deleteRowId);
		} catch (Throwable e) {
			throw e;
		}
		return deleteRowId;
	}

	/**
	 * 根据ID删除某条记录
	 * 
	 * @param id
	 * @return
	 */
	public int delete(String id) {
		if (db == null || !db.isOpen()) {
			db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
		}

		int deleteRowId = 0;
		try {
			// The id string is bound to the placeholder, and the INTEGER column's affinity makes
			// "5" match the row whose Id is 5; the call returns 0 when no row matches.
			db = mDbHelper.getWritableDatabase(MyDbHelper.password_DB);
			// Define 'where' part of query.
			String selection = LogInfoDao.COLUMN_NAME_ID + " = ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { id };
			// Issue SQL statement.
			deleteRowId = db.delete(LogInfoDao.TABLE_NAME, selection,
					selectionArgs);
			Log.i(TAG, "deleteRowId: " + deleteRowId);
		} catch (Throwable e) {
			throw e;
		}
		return deleteRowId;
	}

	/**
	 * 取全部日志信息<br>
	 * 
	 * @return
	 */
	public List<LogInfo> query() {
		List<LogInfo> rlist = new ArrayList<LogInfo>();
		if (db == null || !db.isOpen()) {
			db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
		}
		Cursor cursor = null;
		try {
			// No sort order is given, so the list follows whatever order SQLite returns.
			cursor = db.query(LogInfoDao.TABLE_NAME, // The table to query
					projection, // The columns to return
					null, // The columns for the WHERE clause
					null, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					null); // The sort order
			rlist = this.getUserList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rlist;
	}

	/**
	 * 根据用户ID取某用户的全部日志信息<br>
	 * 
	 * @param uId
	 * @return
	 */
	@SuppressWarnings("resource")
	public List<LogInfo> query(String uId) {
		List<LogInfo> rlist = new ArrayList<LogInfo>();
		// A null or empty uId returns an empty list without touching the database.
		if (StringUtils.isEmpty(uId)) {
			return rlist;
		}

		StringBuffer selection = new StringBuffer("");
		// The uId goes in as a bound argument, not into the SQL text.
		selection.append(LogInfoDao.COLUMN_NAME_UID).append(" = ? ");

		if (db == null || !db.isOpen()) {
			db = mDbHelper.getReadableDatabase(MyDbHelper.password_DB);
		}

		Cursor cursor = null;
		try {
			cursor = db.query(LogInfoDao.TABLE_NAME, // The table to query
					projection, // The columns to return
					selection.toString(), // The columns for the WHERE clause
					new String[] { uId }, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					null); // The sort order
			rlist = this.getUserList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rlist;
	}

	/**
	 * 封装日志列表
	 * 
	 * @param cursor
	 * @return
	 */
	public List<LogInfo> getUserList(Cursor cursor) {
		List<LogInfo> rlist = new ArrayList<LogInfo>();
		// A null cursor gives an empty list rather than an exception.
		if (cursor == null) {
			return rlist;
		} else {
			// 移动到第一条数据
			cursor.moveToFirst();
			// The loop runs getCount() times from the first row, so an empty result skips it and
			// returns an empty list; each pass reads the current row and then advances.
			for (int i = 0; i < cursor.getCount(); i++) {
				Integer id = cursor.getInt(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_ID));
				String uId = cursor.getString(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_UID));
				String optDateStr = cursor.getString(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_OPT_DATE));
				String optType = cursor.getString(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_OPT_TYPE));
				String objName = cursor.getString(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_OBJ_NAME));
				String content = cursor.getString(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_CONTENT));
				String devFlag = cursor.getString(cursor
						.getColumnIndexOrThrow(LogInfoDao.COLUMN_NAME_DEV_FLAG));

				// The entity gets only the seven projected fields; any other LogInfo fields keep
				// their defaults.
				LogInfo entity = new LogInfo();
				entity.setId(id);
				entity.setuId(uId);
				entity.setOptType(optType);
				entity.setOptDate(optDateStr);
				entity.setContent(content);
				entity.setObjName(objName);
				entity.setDevFlag(devFlag);

				rlist.add(entity);
				// 跳到下一条
				cursor.moveToNext();
			}
		}
		return rlist;
	}

}
