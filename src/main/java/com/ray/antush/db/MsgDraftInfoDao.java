/*
 * Stores message drafts through ORMLite with two sets of entry points. insertDraft, addOrUpdate,
 * queryByTargetId, queryDarft and deletDraft identify a draft by targetId alone; insertDraft fills
 * in the user id from MyPubCache. getDraftByTargetId, insertOrUpdate and deleteByUidAndTargetId
 * identify a draft by uid and targetId together and bind values through SelectArg. Each
 * SQLException is printed and becomes null or no change.
 */
package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.im.model.MsgDraftInfo;

import java.sql.SQLException;

public class MsgDraftInfoDao extends BaseDAO<MsgDraftInfo> {
	/**
	 * Created lazily by the synchronized getInstance; both getInstance overloads return this same
	 * instance.
	 */
	private static MsgDraftInfoDao instance;

	public static synchronized MsgDraftInfoDao getInstance() {
		if (instance == null)
			instance = new MsgDraftInfoDao();
		return instance;
	}

	/**
	 * Version B's callers: the DAO over the signed-in user's database, which is opened from
	 * the context when it is not open yet.
	 */
	public static MsgDraftInfoDao getInstance(Context context) {
		// Initialising first gives the later getDAO calls a database to use.
		DBManager.init(context);
		return getInstance();
	}

	/**
	 * Fetches the DAO from DBManager on every call.
	 */
	@Override
	public Dao<MsgDraftInfo, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(MsgDraftInfo.class);
	}

	public void insertDraft(String str, String targetid) {
		// The time is stored as the decimal string of the current epoch milliseconds.
		long curTime = System.currentTimeMillis();
		MsgDraftInfo draftInfo = new MsgDraftInfo();
		draftInfo.setUid(MyPubCache.getInstance().getUserId());
		draftInfo.setContent(str);
		draftInfo.setTargetId(targetid);
		draftInfo.setTime(String.valueOf(curTime));
		addOrUpdate(draftInfo);
	}

	/**
	 * The lookup uses targetId only, so an existing draft for that target is overwritten even if
	 * it was stored under another uid.
	 */
	public void addOrUpdate(MsgDraftInfo draftMsgGroupInfo) {
		try {
			MsgDraftInfo info = queryByTargetId(draftMsgGroupInfo
					.getTargetId());
			if (info==null) {
				getDAO().create(draftMsgGroupInfo);
			} else {
				// Copying the stored id makes update() rewrite that row.
				draftMsgGroupInfo.setId(info.getId());
				getDAO().update(draftMsgGroupInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first draft with this targetId, or null when none exists or the query fails.
	 */
	public MsgDraftInfo queryByTargetId(String targetid) {
		MsgDraftInfo info=null;
		try {
			Dao<MsgDraftInfo, String> dao=getDAO();
			QueryBuilder<MsgDraftInfo, String> queryBuilder=null;
			queryBuilder=dao.queryBuilder();
			queryBuilder.where()
					.eq("targetId", targetid);
			info=dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return info;
	}

	/**
	 * Removes every draft with this targetId, whatever its uid.
	 */
	public void deletDraft(String targetid) {
		try {
			DeleteBuilder<MsgDraftInfo, String> deleteBuilder = getDAO()
					.deleteBuilder();
			deleteBuilder.where().eq("targetId", targetid);
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same query as queryByTargetId but returns only the content; null when no draft
	 * exists or on failure.
	 */
	public String queryDarft(String targetid) {
		try {
			Dao<MsgDraftInfo, String> dao=getDAO();
			QueryBuilder<MsgDraftInfo, String> queryBuilder=dao.queryBuilder();
			
			queryBuilder.where()
			.eq("targetId", targetid);
			
		 MsgDraftInfo info=dao.queryForFirst(queryBuilder.prepare());
		 if (info!=null) {
			return info.getContent();
		 }else {
			return null;
		 }
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	

	/**
	 * Version B: the draft of the user uid for the chat with targetId; null when there is none.
	 */
	public MsgDraftInfo getDraftByTargetId(String uid, String targetId) {
		MsgDraftInfo info = null;
		try {
			QueryBuilder<MsgDraftInfo, String> queryBuilder = getDAO().queryBuilder();
			// SelectArg binds uid and targetId as query parameters instead of placing their text
			// in the SQL.
			queryBuilder.where().eq("uid", new SelectArg(uid)).and().eq("targetId", new SelectArg(targetId));
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Version B: keeps content as the draft of the user uid for the chat with targetId, stamped
	 * with the current time in milliseconds.
	 */
	public void insertOrUpdate(String uid, String targetId, String content) {
		// Called outside the try block because getDraftByTargetId catches its own exceptions; a
		// fetched row already carries its id for update().
		MsgDraftInfo info = getDraftByTargetId(uid, targetId);
		try {
			if (info == null) {
				info = new MsgDraftInfo();
				info.setUid(uid);
				info.setTargetId(targetId);
				info.setContent(content);
				info.setTime(String.valueOf(System.currentTimeMillis()));
				getDAO().create(info);
			} else {
				// For an existing draft only content and time change; uid and targetId stay as
				// stored.
				info.setContent(content);
				info.setTime(String.valueOf(System.currentTimeMillis()));
				getDAO().update(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only this user's draft for the target; drafts of other uids remain.
	 */
	public void deleteByUidAndTargetId(String uid, String targetId) {
		try {
			DeleteBuilder<MsgDraftInfo, String> deleteBuilder = getDAO().deleteBuilder();
			deleteBuilder.where().eq("uid", new SelectArg(uid)).and().eq("targetId", new SelectArg(targetId));
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
