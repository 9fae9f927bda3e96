/*
 * Keeps message read receipts through ORMLite. msgRecInsertOrUpdata identifies a row by guid
 * alone, while insertOrUpdate identifies it by uid and guid; both look the row up before choosing
 * create or update. queryOneMsgRecState returns a row's readTime, getTimeByGuid reuses it, and
 * deletOneMsgRec serves deleteByGuid. Values are bound through SelectArg, and each SQLException is
 * printed and becomes null, 0 or no change.
 */
package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.ray.antush.im.model.MsgRecInfo;

import java.sql.SQLException;
import java.util.ArrayList;

public class MsgRecInfoDao extends BaseDAO<MsgRecInfo> {
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static MsgRecInfoDao instance;

	public static synchronized MsgRecInfoDao getInstance() {
		if (instance == null)
			instance = new MsgRecInfoDao();
		return instance;
	}

	/**
	 * Version B's callers: the DAO over the signed-in user's database, which is opened from
	 * the context when it is not open yet.
	 */
	public static MsgRecInfoDao getInstance(Context context) {
		// Opens the database before the shared instance is returned, so its getDAO calls have
		// something to use.
		DBManager.init(context);
		return getInstance();
	}

	/**
	 * Fetches the DAO from DBManager on every call.
	 */
	@Override
	public Dao<MsgRecInfo, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(MsgRecInfo.class);
	}

	/**
	 * Upsert keyed on guid alone; a null argument does nothing, and copying the stored id makes
	 * update() rewrite that row.
	 */
	public void msgRecInsertOrUpdata(MsgRecInfo info) {
		if (info != null) {
			MsgRecInfo msgRec = queryByGuid(info.getGuid());
			try {
				if (msgRec == null) {
					getDAO().create(info);
				} else {
					info.setId(msgRec.getId());
					getDAO().update(info);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first row with this guid, or null when none exists or the query fails.
	 */
	public MsgRecInfo queryByGuid(String guid) {
		MsgRecInfo info = null;
		try {
			Dao<MsgRecInfo, String> dao = getDAO();
			QueryBuilder<MsgRecInfo, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("guid", new SelectArg(guid));
			info = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Returns the readTime string of the first row for the guid; null when no row exists or on
	 * failure.
	 */
	public String queryOneMsgRecState(String guid) {
		try {
			Dao<MsgRecInfo, String> dao = getDAO();
			QueryBuilder<MsgRecInfo, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("guid", new SelectArg(guid));
			MsgRecInfo info = dao.queryForFirst(queryBuilder.prepare());
			String str=info != null ? info.getReadTime() : null;
			return str;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes every row with this guid.
	 */
	public void deletOneMsgRec(String guid) {
		try {
			DeleteBuilder<MsgRecInfo, String> deleteBuilder = getDAO()
					.deleteBuilder();
			deleteBuilder.where().eq("guid", new SelectArg(guid));
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the whole table with queryForAll and returns the number of rows; an SQLException
	 * yields 0.
	 */
	public int queryAllMsgRecConunt(String uid) {
		ArrayList<MsgRecInfo> infos = null;
		int conunt = 0;
		try {
			Dao<MsgRecInfo, String> dao = getDAO();
			infos = (ArrayList<MsgRecInfo>) dao.queryForAll();
			conunt = infos != null ? infos.size() : 0;
		} catch (SQLException e) {
			conunt = 0;
			e.printStackTrace();
		}
		return conunt;
	}

	/**
	 * Version B: stores the receipt readTime of message guid for the user uid, one row per
	 * message of a user.
	 */
	public void insertOrUpdate(String uid, String guid, String readTime) {
		// The lookup matches uid and guid together, so each user gets a separate receipt row for
		// the same message.
		try {
			QueryBuilder<MsgRecInfo, String> queryBuilder = getDAO().queryBuilder();
			queryBuilder.where().eq("uid", new SelectArg(uid)).and().eq("guid", new SelectArg(guid));
			MsgRecInfo info = queryBuilder.queryForFirst();
			if (info == null) {
				info = new MsgRecInfo();
				info.setUid(uid);
				info.setGuid(guid);
				info.setReadTime(readTime);
				getDAO().create(info);
			} else {
				// An existing row keeps its id, and only readTime is changed before the update.
				info.setReadTime(readTime);
				getDAO().update(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Version B: the readTime of message guid (see queryOneMsgRecState).
	 */
	public String getTimeByGuid(String guid) {
		return queryOneMsgRecState(guid);
	}

	/**
	 * Version B: how many receipts message guid has.
	 */
	public int getCountByGuid(String guid) {
		try {
			// countOf returns a long, which the cast narrows to int.
			return (int) getDAO().queryBuilder().where().eq("guid", new SelectArg(guid)).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Version B: removes every receipt of message guid (see deletOneMsgRec).
	 */
	public void deleteByGuid(String guid) {
		deletOneMsgRec(guid);
	}
}
