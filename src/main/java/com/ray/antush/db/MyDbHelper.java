/*
 * Opens the SQLCipher database file under Constant.DIR_DB and shares one helper instance through
 * getMySQLHelper. On creation it runs every statement in SQLHelper.LIST_INSERT_SQL, and on upgrade
 * it runs the versioned update steps. The static initializer creates the database directory when
 * external storage is present.
 */
package com.ray.antush.db;

import android.content.Context;

import com.ray.antush.constant.Constant;
import com.ray.core.util.FileTool;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MyDbHelper extends SQLiteOpenHelper {
	
	public static String password_DB = "DB_PASSWORD_PLACEHOLDER";
	public static String DB_NAME = Constant.DIR_DB+"ats.db";
	public static final int DB_VERSION = 14;
	/**
	 * Volatile so the double-checked locking in getMySQLHelper never sees a partly built helper;
	 * whichever context reaches the first call is kept.
	 */
	private static volatile MyDbHelper myDbHelper;
	
	public MyDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static MyDbHelper getMySQLHelper(Context context) {
		
		if (myDbHelper == null) {
			synchronized (MyDbHelper.class) {
				if (myDbHelper == null) {
					myDbHelper = new MyDbHelper(context);
				}
			}
		}
		
		return myDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("MySQLHelper: onCreate");
		for(String sql:SQLHelper.LIST_INSERT_SQL){
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		System.out.println("onUpgrade"+oldVersion+"new:"+newVersion);
		
		// The steps run newest-first, and each updateSql_N call is followed by executing
		// LIST_UPDATE_SQL. For example, oldVersion 11 runs the 14, 13 and 12 steps.
		if(oldVersion<14){
			SQLHelper.updateSql_14();
			for(String sql:SQLHelper.LIST_UPDATE_SQL){
				db.execSQL(sql);
			}
		}
		
		if(oldVersion<13){
			SQLHelper.updateSql_13();
			for(String sql:SQLHelper.LIST_UPDATE_SQL){
				db.execSQL(sql);
			}
		}
		
		if(oldVersion<12){
			SQLHelper.updateSql_12();
			for(String sql:SQLHelper.LIST_UPDATE_SQL){
				db.execSQL(sql);
			}
		}else if(oldVersion<newVersion){
			for(String sql:SQLHelper.LIST_INSERT_SQL){
				db.execSQL(sql);
			}
		}
	}

	// Make sure the database directory exists on external storage
	static {
		// Runs once when the class is initialised, before any helper is constructed. The directory
		// is only created when checkSDCardExists passes.
		if (FileTool.checkSDCardExists()) {
			File dirDB = new File(Constant.DIR_DB);
			if (!dirDB.exists()) {
				System.out.println("DIR_DB:"+dirDB.mkdirs());
			}
		}
	}
}
