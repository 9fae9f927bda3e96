/*
 * Holds the SQL for the local database: a list of table creation statements filled once when the
 * class loads, and an upgrade list that one of the numbered methods rebuilds when called. Callers
 * read the public static lists directly, so an updateSql method must run before LIST_UPDATE_SQL is
 * read, or it is still null.
 */
package com.ray.antush.db;

import java.util.ArrayList;
import java.util.List;

public class SQLHelper {
	/**
	 * Filled by the static block below in table order; the literal statements use IF NOT EXISTS,
	 * so running the list against an existing database leaves present tables alone.
	 */
	public static List<String> LIST_INSERT_SQL;
	/**
	 * Null until an updateSql method runs; each call replaces it with a new list rather than
	 * appending.
	 */
	public static List<String> LIST_UPDATE_SQL;
	
	static{
		LIST_INSERT_SQL = new ArrayList<String>();
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS FileInfo (Id INTEGER PRIMARY KEY,fileName TEXT,uId TEXT,encryptPath TEXT,fileType TEXT,fileSize TEXT,sourceType TEXT,encryptTime TEXT,encryptThumb TEXT,sourcePath TEXT,lastModifiedTime TEXT,playTime TEXT,isHidden TEXT,encryptType TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS UserInfo (Id INTEGER PRIMARY KEY,uId TEXT,aaNo TEXT,loginName TEXT,loginPwd TEXT,gesturePwd TEXT,userName TEXT,email TEXT,wx TEXT,qq TEXT,tel TEXT,sex TEXT,headUrl TEXT,area TEXT,priKeyInfo TEXT,pubKeyInfo TEXT,keyPwd TEXT, TEXT,guid TEXT,devFlag TEXT,token TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS LogInfo (Id INTEGER PRIMARY KEY,uId TEXT,optDate TEXT,optType TEXT,objName TEXT,content TEXT,LBS TEXT,LONGITUDE TEXT, TEXT,LATITUDE TEXT,devFlag TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS RyConversationInfo (Id INTEGER PRIMARY KEY,uId TEXT,conversationType TEXT,targetId TEXT,conversationTitle TEXT,unreadMessageCount TEXT,isTop INTEGER,tel INTEGER,headUrl INTEGER,receivedStatus TEXT,sentStatus TEXT,receivedTime TEXT,sentTime TEXT,objectName TEXT,senderUserId TEXT,senderUserName TEXT,latestMessageId TEXT,notificationStatus TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		// This entry comes from the DAO's constant rather than a literal, so its table definition
		// lives with that DAO.
		LIST_INSERT_SQL.add(RymessageFileInfoDAO.SQL_CREATE_ENTRIES);
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS CtsInfo (Id INTEGER PRIMARY KEY,uId TEXT,fId TEXT,aaId TEXT,guid TEXT,userName TEXT,nickName TEXT,email TEXT,tel TEXT,wxId TEXT,qq TEXT,headUrl TEXT,sex TEXT,pubInfo TEXT,status TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS MsgRec (Id INTEGER PRIMARY KEY,uId TEXT,guid TEXT,readTime TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS MsgDraft (Id INTEGER PRIMARY KEY,uId TEXT,targetId TEXT,content TEXT,time TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_INSERT_SQL.add("CREATE TABLE IF NOT EXISTS UserSetInfo (Id INTEGER PRIMARY KEY,uId TEXT,key TEXT,value TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
	} 
	
	/**
	 * 添加数据库表  MsgRec
	 */
	public static void updateSql_12(){
		// A fresh list each call means calling updateSql_12 then updateSql_13 keeps only the
		// statements from updateSql_13.
		LIST_UPDATE_SQL = new ArrayList<String>(); 
		LIST_UPDATE_SQL.add("CREATE TABLE IF NOT EXISTS MsgRec (Id INTEGER PRIMARY KEY,uId TEXT,guid TEXT,readTime TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
	} 
	
	/**
	 * 添加数据库表MsgDraft
	 */
	public static void updateSql_13(){
		LIST_UPDATE_SQL = new ArrayList<String>(); 
		LIST_UPDATE_SQL.add("CREATE TABLE IF NOT EXISTS MsgDraft (Id INTEGER PRIMARY KEY,uId TEXT,targetId TEXT,content TEXT,time TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		// MsgRec is repeated so this list works alone even if the version 12 step never ran; IF
		// NOT EXISTS makes it do nothing where the table exists.
		LIST_UPDATE_SQL.add("CREATE TABLE IF NOT EXISTS MsgRec (Id INTEGER PRIMARY KEY,uId TEXT,guid TEXT,readTime TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
	} 
	
	/**
	 * 添加数据库表UserSetInfo
	 */
	public static void updateSql_14(){
		LIST_UPDATE_SQL = new ArrayList<String>(); 
		// Carries all three added tables, so a database moving to 14 from before 12 still gets
		// MsgRec and MsgDraft.
		LIST_UPDATE_SQL.add("CREATE TABLE IF NOT EXISTS MsgRec (Id INTEGER PRIMARY KEY,uId TEXT,guid TEXT,readTime TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_UPDATE_SQL.add("CREATE TABLE IF NOT EXISTS MsgDraft (Id INTEGER PRIMARY KEY,uId TEXT,targetId TEXT,content TEXT,time TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
		LIST_UPDATE_SQL.add("CREATE TABLE IF NOT EXISTS UserSetInfo (Id INTEGER PRIMARY KEY,uId TEXT,key TEXT,value TEXT,ext TEXT,ext1 TEXT,ext2 TEXT )");
	} 
	
}
