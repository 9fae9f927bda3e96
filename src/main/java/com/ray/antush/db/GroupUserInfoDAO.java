/*
 * Keeps a local copy of group membership rows, each identified by groupId and memberId, through
 * ORMLite. batchSaveOrUpdate replaces a group's members by deleting them and re-creating the given
 * list. addOrUpdate and delete each handle one member through fetchInfoByTargetId and
 * deleteByMemberId. Lookups and deletes return early on empty ids, and database errors are printed
 * or ignored rather than thrown.
 */
package com.ray.antush.db;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ray.antush.model.GroupUserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Group表集成了数据库增删传参
 */
public class GroupUserInfoDAO extends BaseDAO<GroupUserInfo> {
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static GroupUserInfoDAO instance;

	public static synchronized GroupUserInfoDAO getInstance() {
		if (instance == null)
			instance = new GroupUserInfoDAO();
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the DAO.
	 */
	private GroupUserInfoDAO() {
		super();
	}

	@Override
	public Dao<GroupUserInfo, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(GroupUserInfo.class);
	}

	public ArrayList<GroupUserInfo> queryAllUserByGroupId(String groupid) {
		ArrayList<GroupUserInfo> list = null;
		// Status is compared with the string "1", so only rows whose status column holds that
		// value are returned.
		try { // 按加入时间升序，只取status为在组中的成员
			list = (ArrayList<GroupUserInfo>) getDAO()
					.queryBuilder()
					.orderBy("joinDate", true)
					.where()
					.eq("groupId", groupid)
					.and()
					.eq("status", "1").query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to an empty list when the query threw, so callers can iterate without
		// checking for null.
		if (list == null) {
			list = new ArrayList<GroupUserInfo>();
		}
		return list;
	}

	public void batchSaveOrUpdate(String groupid,
			List<GroupUserInfo> groupUserInfos) {
		// Returning before the delete means a null or empty list leaves the stored members
		// untouched.
		if (groupUserInfos == null || groupUserInfos.isEmpty()) {
			return;
		}
		try {
			deleteByGroupId(groupid); // 先清除本地记录
			// Rows are created one at a time; the first SQLException ends the loop, and rows
			// created before it stay stored.
			for (GroupUserInfo info : groupUserInfos) {
				getDAO().create(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert keyed on groupId and memberId; when either id is empty, fetchInfoByTargetId returns
	 * null and a new row is always created.
	 */
	public void addOrUpdate(GroupUserInfo groupUserInfo) {
		try {
			GroupUserInfo userInfo = fetchInfoByTargetId(
					groupUserInfo.getGroupId(), groupUserInfo.getMemberId());
			if (userInfo == null) {
				getDAO().create(groupUserInfo);
			} else {
				// Copying the stored id makes update() rewrite the existing row instead of adding
				// a second one.
				groupUserInfo.setId(userInfo.getId());
				getDAO().update(groupUserInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by groupId and memberId rather than by primary key, so the argument's id need not be
	 * set; empty ids delete nothing.
	 */
	@Override
	public void delete(GroupUserInfo info) {
		deleteByMemberId(info.getGroupId(), info.getMemberId());
	}

	public GroupUserInfo fetchInfoByTargetId(String groupid, String uid) {
		GroupUserInfo info = null;
		if (TextUtils.isEmpty(groupid) || TextUtils.isEmpty(uid)) {
			return info;
		}
		// Any exception here is dropped without logging, and the method returns null.
		try {
			info = getDAO().queryBuilder().where()
					.eq("groupId", groupid).and()
					.eq("memberId", uid).queryForFirst();
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Returns the member's pubInfo, or null when no row exists or either id is empty.
	 */
	public String fetchPubByTargetId(String groupid, String uid) {
		String user_pub = null;
		GroupUserInfo info = fetchInfoByTargetId(groupid, uid);
		if (info != null) {
			user_pub = info.getPubInfo();
		}
		return user_pub;
	}

	// 通过uid和gid清除人员
	public void deleteByMemberId(String groupid, String uid) {
		if (TextUtils.isEmpty(groupid) || TextUtils.isEmpty(uid)) {
			return;
		}
		try {
			DeleteBuilder<GroupUserInfo, String> deleteBuilder = getDAO()
					.deleteBuilder();
			deleteBuilder.where().eq("groupId", groupid).and()
					.eq("memberId", uid);
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 删除一个组所有人员
	public void deleteByGroupId(String groupid) {
		if (TextUtils.isEmpty(groupid)) {
			return;
		}
		try {
			DeleteBuilder<GroupUserInfo, String> deleteBuilder = getDAO()
					.deleteBuilder();
			deleteBuilder.where().eq("groupId", groupid);
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
