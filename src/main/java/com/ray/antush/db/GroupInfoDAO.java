/*
 * Singleton ORMLite DAO for group records. Each group carries a member list that is stored through
 * `GroupUserInfoDAO`. A write first looks the group up by `groupId`, inserts or updates the row,
 * then saves its members. A read can attach the members on request. Empty ids end most calls
 * early; SQL errors are logged or give null.
 */
package com.ray.antush.db;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ray.antush.model.GroupInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息数据库操作类
 *
 */
public class GroupInfoDAO extends BaseDAO<GroupInfo> {

    private static GroupInfoDAO instance;

    private GroupInfoDAO() {
    }

    public static synchronized GroupInfoDAO getInstance() {
        if (instance == null) {
            instance = new GroupInfoDAO();
        }
        return instance;
    }

    @Override
    public Dao<GroupInfo, String> getDAO() throws SQLException {
        return DBManager.getInstance().getDAO(GroupInfo.class);
    }


    /**
     * Only groups with `status` "1" for this user, sorted by name; never null.
     */
    public ArrayList<GroupInfo> queryAllByUid(String uid) {
        ArrayList<GroupInfo> list = null;
        try {
            list = (ArrayList<GroupInfo>) getDAO().queryBuilder().orderBy("groupName", true).
                    where().eq("uId", uid).and().eq("status", "1").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void batchSaveOrUpdate(List<GroupInfo> eventList) {
        if (eventList != null && !eventList.isEmpty()) {
            for (GroupInfo ctsInfo : eventList) {
                addOrUpdate(ctsInfo);
            }
        }
    }

    /**
     * Looks up by `groupId` alone without members, reusing the stored primary key so the existing
     * row is rewritten.
     */
    public void addOrUpdate(GroupInfo info) {
        try {
            GroupInfo tmpInfo = fetchInfoByGroupId(info.getGroupId(), false);
            if (tmpInfo == null) {
                getDAO().create(info);
            } else {
                info.setId(tmpInfo.getId());
                getDAO().update(info);
            }
            // Members are saved after the group row. Any exception from either step is caught
            // here, so a member failure leaves the group row already written.
            GroupUserInfoDAO.getInstance().batchSaveOrUpdate(info.getGroupId(), info.getList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取本地的群组信息
     *
     * @param groupId
     * @return
     */
    public GroupInfo fetchInfoByGroupId(String groupId, boolean isContainUser) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        GroupInfo groupInfo = null;
        try {
            QueryBuilder<GroupInfo, String> builder = getDAO().queryBuilder();
            builder.where().eq("groupId", groupId);
            groupInfo = builder.queryForFirst();
            // Members are fetched only on request, which saves a second query when callers need
            // just the group row.
            if (isContainUser && groupInfo != null) {
                groupInfo.setList(GroupUserInfoDAO.getInstance().queryAllUserByGroupId(groupInfo.getGroupId()));
            }
        } catch (Exception e) {
            // Any failure, including in the member query, gives null, the same as no match.
            groupInfo = null;
        }
        return groupInfo;
    }


    public void updateNickName(String groupId, String nickName, String groupHead) {
        // Returns early when `groupId` is empty, or when both the name and the head URL are empty.
        if (TextUtils.isEmpty(groupId) || (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(groupHead))) {
            return;
        }
        try {
            UpdateBuilder<GroupInfo, String> ub = getDAO().updateBuilder();
            // Only non-empty values are written: a call with just a new head URL keeps the stored
            // name.
            if (!TextUtils.isEmpty(nickName)) {
                ub.updateColumnValue("groupName", nickName);
            }
            if (!TextUtils.isEmpty(groupHead)) {
                ub.updateColumnValue("headUrl", groupHead);
            }
            ub.where().eq("groupId", groupId);
            getDAO().update(ub.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByGroupId(String uid, String groupId) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(groupId)) {
            return;
        }
        try {
            DeleteBuilder<GroupInfo, String> builder = getDAO().deleteBuilder();
            // Deletes only the group row matching both ids; member rows in `GroupUserInfoDAO` are
            // not touched here.
            builder.where().eq("groupId", groupId).and().eq("uId", uid);
            getDAO().delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
