/*
 * Gives SFileVo rows the shared BaseDAO operations through a lazily created singleton whose getDAO
 * asks DBManager for the table's DAO on each call.
 */
package com.ray.antush.db;

import com.j256.ormlite.dao.Dao;
import com.ray.antush.model.SFileVo;

import java.sql.SQLException;

public class RySFileVoInfoDao extends BaseDAO<SFileVo> {
	private static RySFileVoInfoDao instance;

	private RySFileVoInfoDao() {

	}

	public static synchronized RySFileVoInfoDao getInstance() {
		if (instance == null)
			instance = new RySFileVoInfoDao();
		return instance;
	}

	@Override
	public Dao<SFileVo, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(SFileVo.class);
	}
}
