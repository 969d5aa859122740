/*
 * Declares the database operations a manager offers on annotated entity classes. These cover table
 * creation, save-or-update of one or many entities, counting and lookup by id, by xUtils Selector
 * or of all rows, and deletion by entity, id, WhereBuilder condition or whole type. It also covers
 * updates of whole entities or named columns, and raw SQL statements and queries. The interface
 * fixes only the signatures; what each call does comes from its implementation.
 */
package com.up366.logic.common.logic.service;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

public interface IBaseMgr {
    void createTableIfNotExist(Class entityType);

    void saveOrUpdate(Object entity);

    void saveOrUpdateAll(List<?> entities);

    int count(Selector selector);

    void saveBindingIdAll(List<?> entities);

    <T> T findById(Class<T> entityType, Object idValue);

    <T> T findFirst(Selector selector);

    <T> List<T> findAll(Class<T> entityType);

    void deleteById(Class<?> entityType, Object idValue);

    void delete(Object entity);

    void delete(Class<?> entityType, WhereBuilder whereBuilder);

    void deleteAll(List<?> entities);

    void deleteAll(Class<?> entityType);

    void update(Object entity);

    void update(Object entity, String... updateColumnNames);

    void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames);

    void updateAll(List<?> entities, String... updateColumnNames);

    void updateAll(List<?> entities, WhereBuilder whereBuilder, String... updateColumnNames);

    void execNonQuery(String sql);

    <T> List<T> execute(Class<T> clazz, String sql);
}
