/*
 * Reads and writes group message receipt rows through ORMLite; every query and delete filters on
 * groupId and guid, and some also filter on msgType or memberId. saveOrUpdata calls
 * queryByGuidAndMemberId first to choose between create and update. queryUnreadConunt uses the
 * same lookup with msgType 0. Each SQLException is printed and swallowed, so callers get null, 0
 * or no change instead of an error.
 */
package com.ray.antush.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ray.antush.im.model.GroupMsgRecInfo;

import java.sql.SQLException;

//群阅读回执dao
public class GroupMsgRecInfoDao extends BaseDAO<GroupMsgRecInfo> {
	/**
	 * Created lazily by getInstance; the class-level lock on that method keeps two threads from
	 * each creating an instance.
	 */
	private static GroupMsgRecInfoDao instance;

	public static synchronized GroupMsgRecInfoDao getInstance() {
		if (instance == null)
			instance = new GroupMsgRecInfoDao();
		return instance;
	}

	/**
	 * Asks the DBManager singleton for this table's DAO on every call instead of holding one in a
	 * field.
	 */
	@Override
	public Dao<GroupMsgRecInfo, String> getDAO() throws SQLException {
		return DBManager.getInstance().getDAO(GroupMsgRecInfo.class);
	}

	/**
	 * Upsert keyed on guid, groupId and msgType. A null argument does nothing.
	 * Copying the stored id onto the argument makes update() rewrite that row instead of adding a
	 * second one.
	 */
	public void saveOrUpdata(GroupMsgRecInfo groupMsgRecInfo) {
		if (groupMsgRecInfo != null) {
			// When the argument's msgType is null, the lookup ignores type, so the first row of
			// any type for that guid and group is the one overwritten.
			GroupMsgRecInfo orgInfo = queryByGuidAndMemberId(
					groupMsgRecInfo.getGuid(), groupMsgRecInfo.getGroupId(),
					groupMsgRecInfo.getMsgType());
			try {
				if (orgInfo == null) {
					getDAO().create(groupMsgRecInfo);
				} else {
					groupMsgRecInfo.setId(orgInfo.getId());
					getDAO().update(groupMsgRecInfo);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first row that matches groupId and guid, narrowed by msgType only when msgType
	 * is non-null; null means no row matched or the query failed.
	 */
	public GroupMsgRecInfo queryByGuidAndMemberId(String guid, String groupid,
			Integer msgType) {
		GroupMsgRecInfo info = null;
		try {
			Dao<GroupMsgRecInfo, String> dao = getDAO();
			QueryBuilder<GroupMsgRecInfo, String> queryBuilder = dao
					.queryBuilder();
			Where<GroupMsgRecInfo, String> where = queryBuilder.where()
					.eq("groupId", groupid).and().eq("guid", guid);
			// Skipping this condition for a null msgType lets rows of every type match.
			if (msgType != null) {
				where.and().eq("msgType", msgType.intValue());
			}

			info = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * A row is removed only when groupId, memberId and guid all match.
	 */
	public void deleteMsgRec(String guid, String uid, String groupid) {
		try {
			DeleteBuilder<GroupMsgRecInfo, String> deleteBuilder = getDAO()
					.deleteBuilder();
			deleteBuilder.where().eq("groupId", groupid).and()
					.eq("memberId", uid).and()
					.eq("guid", guid);
			getDAO().delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts every row for the guid in the group, of any msgType; a failure yields 0.
	 */
	public long queryMsgRecConunt(String guid, String groupid) {
		long conunt = 0;
		try {
			Dao<GroupMsgRecInfo, String> dao = getDAO();
			QueryBuilder<GroupMsgRecInfo, String> queryBuilder = dao
					.queryBuilder();

			queryBuilder.where().eq("groupId", groupid).and()
					.eq("guid", guid);
			conunt = dao.countOf(queryBuilder.prepare());
		} catch (SQLException e) {
			conunt = 0;
			e.printStackTrace();
		}
		return conunt;
	}

	public long queryUnreadConunt(String guid, String groupid) {
		// Selects the row whose msgType is 0 and returns its readTime, so a stored readTime of 3
		// returns 3, and a missing row returns 0.
		GroupMsgRecInfo info = queryByGuidAndMemberId(guid, groupid, 0);
		return info != null ? info.getReadTime() : 0;
	}
}
