package com.ray.antush.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ray.antush.model.FileInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FileInfoDAO extends BaseDAO<FileInfo> {

    private static FileInfoDAO instance;

    private FileInfoDAO() {
    }

    public static synchronized FileInfoDAO getInstance() {
        if (instance == null) {
            instance = new FileInfoDAO();
        }
        return instance;
    }

    /**
     * Version B's callers: the DAO over the signed-in user's database, which is opened from
     * the context when it is not open yet.
     */
    public static FileInfoDAO getInstance(Context context) {
        DBManager.init(context);
        return getInstance();
    }

    @Override
    public Dao<FileInfo, String> getDAO() throws SQLException {
        return DBManager.getInstance().getDAO(FileInfo.class);
    }

    /**
     * 查询所有的图片信息
     *
     * @param uid
     * @param hasAuth 是否要判断访问权限
     * @return
     */
    public ArrayList<FileInfo> queryImagesByUid(String uid, boolean hasAuth) {
        ArrayList<FileInfo> list = null;
        try {
            Dao<FileInfo, String> dao = getDAO();
            QueryBuilder<FileInfo, String> builder = dao.queryBuilder();
            Where<FileInfo, String> where = builder.where();
            where.eq("uId", uid);
            where.and().eq("encryptType", 1);
            // With hasAuth, only rows with isHidden "0" are returned. Without it, hidden rows are
            // included.
            if(hasAuth){
                where.and().eq("isHidden", "0");
            }
            builder.orderBy("encryptTime", false);
            list = (ArrayList<FileInfo>)dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This returns null on SQLException.
        return list;
    }

    public void deleteByFileName(String fileName) {
        try {
            Dao<FileInfo,String> dao = getDAO();
            DeleteBuilder<FileInfo, String> mDeleteBuilder = dao.deleteBuilder();
            Where<FileInfo, String> where = mDeleteBuilder.where();
            where.eq("fileName", fileName);
            // Every row with this fileName is deleted, whatever its uId.
            dao.delete(mDeleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    public void updateHidden(int id,String isHidden){
        try {
            UpdateBuilder<FileInfo, String> ub = getDAO().updateBuilder();
            // set the column to update
            ub.updateColumnValue("isHidden", isHidden);
            // isHidden is stored as a string value, and the row is selected by its Id.
            ub.where().eq("Id", id);
            getDAO().update(ub.prepare());
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Version B: stores a new encrypted file.
     */
    public void insert(FileInfo info) {
        create(info);
    }

    /**
     * Version B: removes the row with this Id.
     */
    public void delete(String id) {
        delete(new FileInfo(Integer.parseInt(id)));
    }

    /**
     * Version B: hides ("1") or shows ("0") the file with this Id.
     */
    public void hiddenFile(String id, String isHidden) {
        updateHidden(Integer.parseInt(id), isHidden);
    }

    /**
     * Version B: count of uid's files of one encrypt type from position start, newest first;
     * with isHidden only the files of that state, without it all. Never null.
     */
    public List<FileInfo> query2(String uid, String encryptType, String isHidden, int start, int count) {
        List<FileInfo> list = null;
        try {
            QueryBuilder<FileInfo, String> builder = getDAO().queryBuilder();
            Where<FileInfo, String> where = builder.where();
            where.eq("uId", new SelectArg(uid));
            where.and().eq("encryptType", new SelectArg(Integer.parseInt(encryptType)));
            if (isHidden != null) {
                where.and().eq("isHidden", new SelectArg(isHidden));
            }
            builder.orderBy("encryptTime", false).offset((long) start).limit((long) count);
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<FileInfo>();
        }
        return list;
    }

    /**
     * Version B: gives the files saved while no user was known (no uId) to the user uid.
     */
    public void transferFile(String uid) {
        try {
            UpdateBuilder<FileInfo, String> ub = getDAO().updateBuilder();
            ub.updateColumnValue("uId", new SelectArg(uid));
            ub.where().isNull("uId").or().eq("uId", "");
            getDAO().update(ub.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
