/*
 * Stores phone-book contacts through ORMLite; a row is identified by tel together with uid.
 * batchSavePhoneContact stamps each contact with the given user id and passes it to addOrUpdate,
 * which uses queryByPhone to choose between create and update. updateStatus changes only the
 * status column of matching rows. getPhoneStatus looks a contact up by tel alone, across all uids.
 */
package com.ray.antush.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ray.antush.model.PhoneContact;
import com.ray.antush.utils.Trace;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 手机通讯录联系人表的增删改查
 */
public class PhoneContactDAO extends BaseDAO<PhoneContact> {
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static PhoneContactDAO instance;

	public static synchronized PhoneContactDAO getInstance() {
		if (instance == null) {
			instance = new PhoneContactDAO();
		}
		return instance;
	}

	private PhoneContactDAO() {
		super();
	}

	@Override
	public Dao<PhoneContact, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(PhoneContact.class);
	}

	public void batchSavePhoneContact(String myUid,
			ArrayList<PhoneContact> arrayList) {
		// A null or empty list saves nothing.
		if (arrayList == null || arrayList.isEmpty())
			return;
		for (PhoneContact contactStatus : arrayList) {
			// uid must be set before addOrUpdate because its lookup key includes uid.
			contactStatus.setUid(myUid);
			addOrUpdate(contactStatus);
		}
	}

	/**
	 * Matches on tel alone, so the first row of any uid is returned; null when none exists or any
	 * exception occurs.
	 */
	public PhoneContact getPhoneStatus(String tel) {
		PhoneContact contactStatus = null;
		try {
			contactStatus = getDAO().queryBuilder().where()
					.eq("tel", tel).queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactStatus;
	}

	public void addOrUpdate(PhoneContact contactStatus) {
		try {
			PhoneContact status = queryByPhone(contactStatus.getTel(),
					contactStatus.getUid());
			if (status == null) {
				getDAO().create(contactStatus);
			} else {
				// Copying the stored id makes update() rewrite that row instead of adding another.
				contactStatus.setId(status.getId());
				getDAO().update(contactStatus);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Issues one UPDATE on rows that match tel and uid; no match updates zero rows and creates
	 * nothing. The affected count is logged through Trace.
	 */
	public void updateStatus(String myUid,String tel,int status) {
		try {
			Dao<PhoneContact, String> dao = getDAO();
			UpdateBuilder<PhoneContact, String> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue("status", status);
			updateBuilder.where()
					.eq("tel", tel).and().eq("uid", myUid);
			int count = dao.update(updateBuilder.prepare());
			Trace.d("count:"+count);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row with this tel and uid, or null when none exists or the query fails.
	 */
	public PhoneContact queryByPhone(String tel, String uid) {
		PhoneContact info = null;
		try {
			Dao<PhoneContact, String> dao = getDAO();
			QueryBuilder<PhoneContact, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("tel", tel).and()
					.eq("uid", uid);
			info = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}
}
