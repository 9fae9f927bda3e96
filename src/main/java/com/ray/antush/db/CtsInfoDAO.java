/*
 * Singleton ORMLite DAO for the signed-in user's contacts, reached through `DBManager`'s DAO for
 * `CtsInfo`. List queries keep only rows with `status` "1" for the given `uId`, sorted by the
 * `ext2` column, and return an empty list on failure. `addOrUpdate` is the single write path: it
 * finds an existing row by `guid`, merges the location and sort key, then creates or updates that
 * row. The "Version B" methods wrap these with the uid filled in. Column updates by guid, friend
 * id or location change single columns in place.
 */
package com.ray.antush.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.utils.PinyinUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人
 */
public class CtsInfoDAO extends BaseDAO<CtsInfo> {

    private static CtsInfoDAO instance;

    private CtsInfoDAO() {
    }

    public static synchronized CtsInfoDAO getInstance() {
        if (instance == null) {
            instance = new CtsInfoDAO();
        }
        return instance;
    }

    /**
     * Version B's callers: the DAO over the signed-in user's database, which is opened from
     * the context when it is not open yet.
     */
    public static CtsInfoDAO getInstance(Context context) {
        DBManager.init(context);
        return getInstance();
    }

    @Override
    public Dao<CtsInfo, String> getDAO() throws SQLException {
        return DBManager.getInstance().getDAO(CtsInfo.class);
    }

    /**
     * Pages are zero-based with 100 rows each.
     */
    public ArrayList<CtsInfo> queryByUid(String uid, int page) {
        ArrayList<CtsInfo> list = null;
        int pageSize = 100;
        // `page * pageSize` is computed in int before widening: page 2 gives offset 200 and limit
        // 100.
        long offset = page * pageSize;
        long limit = pageSize;
        try {
            QueryBuilder<CtsInfo, String> builder = getDAO().queryBuilder();
            builder.offset(offset).limit(limit);
            builder.orderBy("ext2", true).where().eq("uId", uid).and().eq("status", "1");
            list = (ArrayList<CtsInfo>) builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public long getCount(String uid) {
        long count = 0;
        try {
            QueryBuilder<CtsInfo, String> builder = getDAO().queryBuilder();
            builder.where().eq("uId", uid).and().eq("status", "1");
            // Uses the same filter as the list queries, so it matches what paging can return; 0 on
            // failure.
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public ArrayList<CtsInfo> queryAllByUid(String uid) {
        ArrayList<CtsInfo> list = null;
        try {
            list = (ArrayList<CtsInfo>) getDAO().queryBuilder().orderBy("ext2", true).
                    where().eq("uId", uid).and().eq("status", "1").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void batchSaveOrUpdate(List<CtsInfo> eventList) {
        if (eventList != null && !eventList.isEmpty()) {
            for (CtsInfo ctsInfo : eventList) {
                addOrUpdate(ctsInfo);
            }
        }
    }

    public void addOrUpdate(CtsInfo info) {
        // Looks up by `guid` alone, without `uId`, so the first row with that guid is the one
        // updated.
        CtsInfo tmpInfo = queryByGuid(info.getGuid());
        // 避免坐标丢失
        if (tmpInfo != null && TextUtils.isEmpty(info.getLocation())) {
            info.setLocation(tmpInfo.getLocation());
        }
        // 无排序关键字时按名字拼音生成
        if (TextUtils.isEmpty(info.getSortKey())) {
            // Without a sort key, the pinyin of the screen name is stored instead, so Chinese
            // names still sort alphabetically.
            info.setExt(PinyinUtil.getStringPinYin(info.getScreenName()));
        }
        try {
            if (tmpInfo == null) {
                getDAO().create(info);
            } else {
                // Reuses the stored primary key so `update` rewrites the existing row.
                info.setId(tmpInfo.getId());
                getDAO().update(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public CtsInfo queryByGuid(String guid) {
        CtsInfo info = null;
        try {
            info = getDAO().queryBuilder().where().eq("guid", guid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public void delete(CtsInfo bean) {
        if (bean != null) {
            // Removes by owner and guid rather than by primary key.
            deleteByGuid(bean.getUserId(), bean.getGuid());
        }
    }


    /**
     * 获取本地的用户信息
     *
     * @param targetId
     * @return
     */
    public CtsInfo fetchInfoByTargetId(String uid, String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return null;
        }
        CtsInfo ctsInfo = null;
        try {
            QueryBuilder<CtsInfo, String> builder = getDAO().queryBuilder();
            builder.where().eq("guid", targetId).and().eq("uId", uid);
            // Any exception is swallowed and gives null, same as no match.
            ctsInfo = builder.queryForFirst();
        } catch (Exception e) {

        }
        return ctsInfo;
    }

    public String fetchPubByTargetId(String uid, String targetId) {
        String pub = null;
        CtsInfo ctsInfo = fetchInfoByTargetId(uid, targetId);
        if (ctsInfo != null) {
            pub = ctsInfo.getPubInfo();
        }
        return pub;
    }

    public void deleteByGuid(String uid, String guid) {
        try {
            DeleteBuilder<CtsInfo, String> builder = getDAO().deleteBuilder();
            Where<CtsInfo, String> where = builder.where().eq("uId", uid);
            // With an empty guid, the where clause is `uId` alone, so every contact of that user
            // is deleted.
            if (!TextUtils.isEmpty(guid)) {
                where.and().eq("guid", guid);
            }
            getDAO().delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //查询名字关键字
    public ArrayList<CtsInfo> queryByKeyword(String text) {
        ArrayList<CtsInfo> list = null;
        try {
            QueryBuilder<CtsInfo, String> builder = getDAO().queryBuilder();
            // The text is passed to LIKE without added wildcards, so it only matches partially if
            // the caller includes '%'. No `uId` or `status` filter applies.
            builder.orderBy("ext2", true).where().like("userName", text).or().like("nickName", text)
                    .or().like("aaNo", text).or().like("tel", text);
            list = (ArrayList<CtsInfo>) builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * 更新好友位置经纬度
     *
     * @param aaNo
     * @param location
     */
    public void updateLocation(String aaNo, String location) {
        try {
            UpdateBuilder<CtsInfo, String> ub = getDAO().updateBuilder();
            // set the column to update
            ub.updateColumnValue("ext1", location);
            // The `aaNo` argument is matched against the `guid` column, for rows of every user;
            // the location goes into `ext1`.
            ub.where().eq("guid", aaNo);
            getDAO().update(ub.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Version B: the contact with this guid among uid's contacts; null when there is none.
     */
    public CtsInfo getCtsInfoByGuid(String uid, String guid) {
        return fetchInfoByTargetId(uid, guid);
    }

    /**
     * Version B: stores the contact as one of uid's contacts.
     */
    public void insertOrUpdate(CtsInfo info, String uid) {
        // Overwrites the record's owner with `uid` before the shared `guid` lookup in
        // `addOrUpdate`.
        info.setUserId(uid);
        addOrUpdate(info);
    }

    /**
     * One `guid` lookup and one write per element, not a single batch statement.
     */
    public void batchInsertOrUpdate(List<CtsInfo> list, String uid) {
        for (CtsInfo info : list) {
            insertOrUpdate(info, uid);
        }
    }

    /**
     * Version B: count of uid's friends from position start, in A-Z order; never null.
     */
    public List<CtsInfo> query(String uid, int start, int count) {
        List<CtsInfo> list = null;
        try {
            QueryBuilder<CtsInfo, String> builder = getDAO().queryBuilder();
            builder.offset((long) start).limit((long) count);
            // `SelectArg` binds `uid` as a statement parameter instead of putting it into the SQL
            // text.
            builder.orderBy("ext2", true).where().eq("uId", new SelectArg(uid)).and().eq("status", "1");
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Version B: keeps the public key of the contact whose uid is fid among uid's contacts.
     */
    public void updatePubByFid(String fid, String uid, String pub) {
        try {
            UpdateBuilder<CtsInfo, String> ub = getDAO().updateBuilder();
            ub.updateColumnValue("pubInfo", new SelectArg(pub));
            // Matches on the `friendId` column, not `guid`, and updates only `pubInfo`.
            ub.where().eq("friendId", new SelectArg(fid)).and().eq("uId", new SelectArg(uid));
            getDAO().update(ub.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Version B: the remark (nickName) and name of the contact guid among uid's contacts.
     */
    public void updateNickNameByGuid(String guid, String uid, String nickName, String userName) {
        try {
            UpdateBuilder<CtsInfo, String> ub = getDAO().updateBuilder();
            // Both columns are always written, even when one of the new values is unchanged.
            ub.updateColumnValue("nickName", new SelectArg(nickName));
            ub.updateColumnValue("userName", new SelectArg(userName));
            ub.where().eq("guid", new SelectArg(guid)).and().eq("uId", new SelectArg(uid));
            getDAO().update(ub.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
