package com.ray.antush.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Common row operations of the ORMLite DAOs. Subclasses supply the table's Dao through
 * DBManager; errors are logged and swallowed like in the subclasses.
 */
public abstract class BaseDAO<T> {

    public abstract Dao<T, String> getDAO() throws SQLException;

    public void create(T bean) {
        if (bean == null) {
            return;
        }
        try {
            getDAO().create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(T bean) {
        if (bean == null) {
            return;
        }
        try {
            getDAO().update(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row with the bean's id.
     */
    public void delete(T bean) {
        if (bean == null) {
            return;
        }
        try {
            getDAO().delete(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
