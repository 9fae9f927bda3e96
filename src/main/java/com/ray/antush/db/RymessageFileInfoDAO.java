package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ray.antush.model.RyMessageFileInfo;

import java.sql.SQLException;

/**
 * 有效时间信息保存
 */
public class RymessageFileInfoDAO extends BaseDAO<RyMessageFileInfo>{
	private static RymessageFileInfoDAO instance;

	public static synchronized RymessageFileInfoDAO getInstance() {
		if (instance == null) {
			instance = new RymessageFileInfoDAO();
		}
		return instance;
	}

	/**
	 * Version B's callers: the DAO over the signed-in user's database, which is opened from
	 * the context when it is not open yet.
	 */
	public static RymessageFileInfoDAO getInstance(Context context) {
		DBManager.init(context);
		return getInstance();
	}

	private RymessageFileInfoDAO() {

	}
	@Override
	public Dao<RyMessageFileInfo, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(RyMessageFileInfo.class);

	}
	/**
	 * Upsert keyed on thumbUrl, with the sender target id matched against the ext column. The
	 * stored id is copied so update() rewrites that row. A null thumbUrl never finds a row, so a
	 * new one is created.
	 */
	public void addOrUpdate(RyMessageFileInfo ryMsgEffInfo) {
		try {
			RyMessageFileInfo info = queryOneMsgEffTime(ryMsgEffInfo.getSendTargetId(), ryMsgEffInfo.getThumbUrl());
			if (info == null) {
				getDAO().create(ryMsgEffInfo);
			}else {
				ryMsgEffInfo.setId(info.getId());
				getDAO().update(ryMsgEffInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	public void deleteByGuid(String guid) {
		try {
			DeleteBuilder<RyMessageFileInfo, String> deleteBuilder = getDAO()
					.deleteBuilder();
			// Deletes every row with this guid.
			deleteBuilder.where().eq("guid", new SelectArg(guid));
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public RyMessageFileInfo queryOneMsgEffTime(String ext,String bthumbUrl) {
		RyMessageFileInfo info=null;
		try {
			// Without a thumbUrl no lookup is made and null is returned.
			if (bthumbUrl==null) {
				return info;
			}
			Dao<RyMessageFileInfo, String> dao=getDAO();
			QueryBuilder<RyMessageFileInfo, String> queryBuilder=dao.queryBuilder();
			Where<RyMessageFileInfo, String> whereInfo=queryBuilder.where();
			 whereInfo
		                .eq("thumbUrl", new SelectArg(bthumbUrl));
			 whereInfo.and()
		                .eq("ext", new SelectArg(ext));
			info=dao.queryForFirst(queryBuilder.prepare());
			return info;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The table as raw SQL, for version B's own database (SQLHelper creates it there).
	 */
	public static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS RyMessageFileInfo (Id INTEGER PRIMARY KEY,guid TEXT,thumbUrl TEXT,content TEXT,time INTEGER,ext TEXT,ext1 TEXT )";

	/**
	 * Version B: the stored view time (seconds) of the picture thumbUrl; null when none is stored.
	 */
	public Integer getEffTime(String thumbUrl) {
		RyMessageFileInfo info = queryByThumbUrl(thumbUrl);
		return info == null ? null : info.getTime();
	}

	/**
	 * Version B: stores the view time of the picture thumbUrl of message guid, one row per
	 * thumbUrl.
	 */
	public void insertOrUpdateEffTime(String thumbUrl, String time, String guid) {
		RyMessageFileInfo info = queryByThumbUrl(thumbUrl);
		try {
			if (info == null) {
				info = new RyMessageFileInfo();
				info.setThumbUrl(thumbUrl);
				info.setTime(Integer.parseInt(time));
				info.setGuid(guid);
				getDAO().create(info);
			} else {
				info.setTime(Integer.parseInt(time));
				info.setGuid(guid);
				getDAO().update(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Version B: the view time left on all pictures of message guid; null when none is stored.
	 */
	public Integer getTotalTime(String guid) {
		Integer total = null;
		try {
			QueryBuilder<RyMessageFileInfo, String> queryBuilder = getDAO().queryBuilder();
			queryBuilder.where().eq("guid", new SelectArg(guid));
			for (RyMessageFileInfo info : queryBuilder.query()) {
				total = (total == null ? 0 : total) + info.getTime();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return total;
	}

	private RyMessageFileInfo queryByThumbUrl(String thumbUrl) {
		RyMessageFileInfo info = null;
		try {
			QueryBuilder<RyMessageFileInfo, String> queryBuilder = getDAO().queryBuilder();
			queryBuilder.where().eq("thumbUrl", new SelectArg(thumbUrl));
			info = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}
}
