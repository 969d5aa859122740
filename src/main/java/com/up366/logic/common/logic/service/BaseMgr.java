/*
 * Gives manager classes a shared database layer over the xUtils DbUtils instance held by the
 * MgrFactory. Each wrapper passes the call to DbUtils and catches DbException, logs it and returns
 * a default, such as 0 for count or null for the finds. Callers therefore never see that exception
 * and must treat those defaults as a possible failure. execute differs because it passes raw SQL
 * to DbUtilsExt.findBySql with no catch of its own. The constructor also sets DbUtils debug output
 * and the xUtils log sink.
 */
package com.up366.logic.common.logic.service;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.up366.common.db.DbUtilsExt;
import com.up366.common.log.LogLevel;
import com.up366.common.log.Logger;
import com.up366.logic.common.utils.CustomLog;

import java.util.List;

public class BaseMgr implements IBaseMgr {
    /**
     * Supplies the DbUtils instance; getDbUtils asks the factory on every call instead of caching
     * the result.
     */
    private final MgrFactory serviceFactory;

    public BaseMgr(MgrFactory factory) {
        serviceFactory = factory;
        DbUtils dbUtils = getDbUtils();
        if (dbUtils != null) {
            // DbUtils debug output is switched on only when Logger runs at debug level.
            dbUtils.configDebug(LogLevel.LogLevelDebug == Logger.LOG_LEVEL);
        }
        // customLogger is a static field, so each BaseMgr that is built sets the xUtils log sink
        // for the whole process.
        LogUtils.customLogger = new CustomLog();

    }

    public MgrFactory getServiceFactory() {
        return serviceFactory;
    }

    @Override
    public void createTableIfNotExist(Class entityType) {
        try {
            getDbUtils().createTableIfNotExist(entityType);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void saveOrUpdate(Object entity) {
        try {
            // Inserts the entity or replaces it by id. Errors are only logged, so the caller
            // cannot tell whether the write happened.
            getDbUtils().saveOrUpdate(entity);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void saveOrUpdateAll(List<?> entities) {
        try {
            getDbUtils().saveOrUpdateAll(entities);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public int count(Selector selector) {
        int result = 0;
        try {
            // DbUtils returns a long, which is narrowed to int. On DbException the result stays 0,
            // which looks the same as an empty table.
            result = (int) getDbUtils().count(selector);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void saveBindingIdAll(List<?> entities) {
        try {
            getDbUtils().saveBindingIdAll(entities);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) {
        // Returns null both when no row has that id and when the lookup fails.
        T result = null;
        try {
            result = getDbUtils().findById(entityType, idValue);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public <T> T findFirst(Selector selector) {
        T result = null;
        try {
            result = getDbUtils().findFirst(selector);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
        return result;
    }

    public <T> List<T> findAll(Selector selector) {
        // Returns null rather than an empty list when the query fails, so callers must check for
        // null.
        List<T> result = null;
        try {
            result = getDbUtils().findAll(selector);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) {
        List<T> result = null;
        try {
            result = getDbUtils().findAll(entityType);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) {
        try {
            getDbUtils().deleteById(entityType, idValue);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void delete(Object entity) {
        try {
            getDbUtils().delete(entity);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) {
        try {
            getDbUtils().delete(entityType, whereBuilder);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void deleteAll(List<?> entities) {
        try {
            getDbUtils().deleteAll(entities);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void deleteAll(Class<?> entityType) {
        try {
            // The table is created first so that deleting from an entity whose table was never
            // made does not fail.
            createTableIfNotExist(entityType);
            getDbUtils().deleteAll(entityType);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void update(Object entity) {
        try {
            getDbUtils().update(entity);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void update(Object entity, String... updateColumnNames) {
        try {
            getDbUtils().update(entity, updateColumnNames);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) {
        try {
            getDbUtils().update(entity, whereBuilder, updateColumnNames);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void updateAll(List<?> entities, String... updateColumnNames) {
        try {
            getDbUtils().updateAll(entities, updateColumnNames);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void updateAll(List<?> entities, WhereBuilder whereBuilder, String... updateColumnNames) {
        try {
            getDbUtils().updateAll(entities, whereBuilder, updateColumnNames);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void execNonQuery(String sql) {
        try {
            getDbUtils().execNonQuery(sql);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public <T> List<T> execute(final Class<T> clazz, final String sql) {
        // There is no DbException handling here; any error handling is whatever
        // DbUtilsExt.findBySql does.
        return DbUtilsExt.findBySql(getDbUtils(), clazz, sql);
    }

    private DbUtils getDbUtils() {
        return serviceFactory.getDbUtils();
    }

}
