/*
 * Singleton ORMLite DAO for the per-user conversation list, reached through `DBManager`'s DAO for
 * `RyConversationinfo`. A conversation is identified by the pair `targetId` and `uId`.
 * `addOrUpdateInfo` looks that pair up through `queryByTargetId` and either inserts or merges into
 * the stored row. SQL errors are logged, never thrown.
 */
package com.ray.antush.db;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ray.antush.model.RyConversationinfo;

import java.sql.SQLException;
import java.util.ArrayList;

public class ConversationDao extends BaseDAO<RyConversationinfo> {

    private static ConversationDao instance;

    private ConversationDao(){}

    public static synchronized ConversationDao getInstance(){
        if(instance == null){
            instance = new ConversationDao();
        }
        return instance;
    }



    @Override
    public Dao<RyConversationinfo, String> getDAO() throws SQLException {
        return DBManager.getInstance().getDAO(RyConversationinfo.class);
    }

    /**
     * 查询所有会话
     * @param uid
     * @return
     */
    public ArrayList<RyConversationinfo> queryAllByTime(String uid){
        // Stays null if the query fails, so callers must handle null as well as an empty list.
        ArrayList<RyConversationinfo> list = null;
        try {
            Dao<RyConversationinfo, String> dao = getDAO();
            QueryBuilder<RyConversationinfo, String> builder = dao.queryBuilder();
            builder.where().eq("uId",uid);
            // Pinned conversations come first, then the most recent activity first within each
            // group.
            builder.orderByRaw("isTop DESC,receivedTime DESC");
            list = (ArrayList<RyConversationinfo>)dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Timestamps never go backwards, and `receivedTime` is raised to at least `sentTime` so the
     * time sort reflects the latest activity.
     */
    public void addOrUpdateInfo(RyConversationinfo conversationinfo){
        try{
            RyConversationinfo info = queryByTargetId(conversationinfo.getTargetId(),conversationinfo.getUid());
            if(info == null){
                if(conversationinfo.getReceivedTime() < conversationinfo.getSentTime()){
                    conversationinfo.setReceivedTime(conversationinfo.getSentTime());
                }
                getDAO().create(conversationinfo);
            }else{
                // Merge example: stored received=100, sent=50; incoming received=80, sent=120.
                // Received becomes 100, sent stays 120, and then received is raised to 120.
                if(conversationinfo.getReceivedTime() < info.getReceivedTime()){
                    conversationinfo.setReceivedTime(info.getReceivedTime());
                }
                if(conversationinfo.getSentTime() < info.getSentTime()){
                    conversationinfo.setSentTime(info.getSentTime());
                }
                if(conversationinfo.getReceivedTime() < conversationinfo.getSentTime()){
                    conversationinfo.setReceivedTime(conversationinfo.getSentTime());
                }
                // Copies the stored primary key so `update` overwrites that row instead of failing
                // to match.
                conversationinfo.setId(info.getId());
                getDAO().update(conversationinfo);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }


    /**
     * 查询指定会话
     * @param targetId
     * @return
     */
    public RyConversationinfo queryByTargetId(String targetId,String uid){
        RyConversationinfo info = null;
        try {
            Dao<RyConversationinfo, String> dao = getDAO();
            QueryBuilder<RyConversationinfo, String> builder = dao.queryBuilder();
            builder.where().eq("targetId",targetId).and().eq("uId", uid);
            // Null when no row matches or the query fails.
            info = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * 删除会话
     * @param uid
     * @param targetId
     */
    public void deleteByGuid(String uid, String targetId) {
        // Blocks a call with an empty id from building a delete that matches on an empty value.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(targetId)){
            return;
        }
        try {
            DeleteBuilder<RyConversationinfo, String> builder = getDAO().deleteBuilder();
            builder.where().eq("uId", uid).and().eq("targetId", targetId);
            getDAO().delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void clearUnReadCount(String targetId, String uid) {
        try {
            UpdateBuilder<RyConversationinfo, String> ub = getDAO().updateBuilder();
            // set the column to update
            ub.updateColumnValue("unreadMessageCount", 0);
            ub.where().eq("targetId", targetId).and().eq("uId", uid);
            getDAO().update(ub.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
