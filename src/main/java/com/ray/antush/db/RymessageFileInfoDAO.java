package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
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
			deleteBuilder.where().eq("guid", guid);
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
		                .eq("thumbUrl", bthumbUrl);
			 whereInfo.and()
		                .eq("ext", ext);
			info=dao.queryForFirst(queryBuilder.prepare());
			return info;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}
}
