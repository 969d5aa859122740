// Replacement for the xUtils 2 library, written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small ORM over one SQLite file. An entity's table is its @Table name (else its class name
 * with dots as underscores); its columns are the fields of the class and its superclasses that
 * are not static, not @Transient and of type int, long, boolean (0/1), float, double or String
 * (boxed or not), named by @Column (else the field name). An integer @Id auto-increments unless
 * @NoAutoIncrement, and saving a row with an empty (0 or null) such id fills the new id in.
 * Values always go in as bind arguments.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();
    private static final Map<Class<?>, EntityInfo> ENTITIES = new ConcurrentHashMap<>();

    private final SQLiteDatabase database;
    private volatile boolean debug;
    private volatile boolean allowTransaction;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the file; one instance per file. A new file just gets the version; a
     * file with a lower version is handed to the listener, then gets the new version.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
            DbUpgradeListener upgradeListener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        int oldVersion = dbUtils.database.getVersion();
        // Only a stored version below dbVersion triggers anything here, and with no listener the
        // tables and rows are kept. In xUtils, any differing stored version other than 0 is handed
        // to the listener, all tables are dropped when there is none, and then the version is
        // written. A stored version above dbVersion is left unchanged here.
        if (oldVersion < dbVersion) {
            if (oldVersion != 0 && upgradeListener != null) {
                upgradeListener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            dbUtils.database.setVersion(dbVersion);
        }
        return dbUtils;
    }

    public void close() {
        database.close();
    }

    /** When on, the *All methods run each list in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** When on, every statement is logged through LogUtils.customLogger (else android.util.Log). */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        EntityInfo info = info(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.table)).append(" (");
        if (info.id != null) {
            sql.append(quote(info.id.name)).append(' ').append(sqlType(info.id.field.getType()))
                    .append(info.id.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        for (ColumnField column : info.columns) {
            if (sql.charAt(sql.length() - 1) != '(') {
                sql.append(", ");
            }
            sql.append(quote(column.name)).append(' ').append(sqlType(column.field.getType()));
        }
        execNonQuery(sql.append(')').toString());
    }

    public void execNonQuery(String sql) throws DbException {
        debug(sql, Collections.emptyList());
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs a raw SELECT; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        return query(sql, Collections.emptyList());
    }

    /** Inserts the entity, or replaces the row with its id; an empty auto-increment id is filled in. */
    public void saveOrUpdate(Object entity) throws DbException {
        // Unlike xUtils, which creates the table before every save, update or saveOrUpdate, this
        // stub writes straight away. The table must already exist through createTableIfNotExist,
        // otherwise SQLite's "no such table" error surfaces as a DbException.
        save(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        forEach(entities, this::saveOrUpdate);
    }

    /** Inserts each entity as a new row; auto-increment ids are filled in. */
    public void saveBindingIdAll(List<?> entities) throws DbException {
        forEach(entities, entity -> save(entity, false));
    }

    public long count(Selector selector) throws DbException {
        EntityInfo info = info(selector.getEntityType());
        // Unlike xUtils, which returns 0 from count when the table does not exist, a missing table
        // throws DbException here.
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(quote(info.table));
        List<Object> args = appendWhere(sql, selector.getWhereBuilder());
        Cursor cursor = query(sql.toString(), args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return findFirst(Selector.from(entityType).where(requireId(info(entityType)).name, "=", idValue));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = select(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return select(selector, false);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return select(Selector.from(entityType), false);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        delete(entityType, WhereBuilder.b(requireId(info(entityType)).name, "=", idValue));
    }

    public void delete(Object entity) throws DbException {
        EntityInfo info = info(entity.getClass());
        deleteById(entity.getClass(), requireId(info).get(entity));
    }

    /** A null whereBuilder deletes every row. */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        // xUtils returns silently when deleting from a table that does not exist, whereas here the
        // DELETE fails with DbException.
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(info(entityType).table));
        List<Object> args = appendWhere(sql, whereBuilder);
        execute(sql.toString(), args, false);
    }

    public void deleteAll(List<?> entities) throws DbException {
        forEach(entities, this::delete);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** Updates the row with the entity's id; no column names means every column. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        update(entity, null, updateColumnNames);
    }

    /** Updates the rows matching whereBuilder (the entity's id when null) from the entity. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames)
            throws DbException {
        EntityInfo info = info(entity.getClass());
        List<ColumnField> columns = new ArrayList<>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            columns.addAll(info.columns);
        } else {
            for (String name : updateColumnNames) {
                columns.add(info.column(name));
            }
        }
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b(requireId(info).name, "=", info.id.get(entity));
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(info.table)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (ColumnField column : columns) {
            sql.append(args.isEmpty() ? "" : ", ").append(quote(column.name)).append(" = ?");
            args.add(column.get(entity));
        }
        args.addAll(appendWhere(sql, whereBuilder));
        execute(sql.toString(), args, false);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        forEach(entities, entity -> update(entity, null, updateColumnNames));
    }

    public void updateAll(List<?> entities, WhereBuilder whereBuilder, String... updateColumnNames)
            throws DbException {
        forEach(entities, entity -> update(entity, whereBuilder, updateColumnNames));
    }

    private void save(Object entity, boolean replace) throws DbException {
        EntityInfo info = info(entity.getClass());
        ColumnField id = info.id;
        boolean bindId = id != null && id.autoIncrement && (!replace || isEmptyId(id.get(entity)));
        List<ColumnField> columns = new ArrayList<>(info.columns);
        if (id != null && !bindId) {
            columns.add(0, id);
        }
        StringBuilder sql = new StringBuilder(replace && !bindId ? "REPLACE INTO " : "INSERT INTO ")
                .append(quote(info.table)).append(" (");
        StringBuilder values = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (ColumnField column : columns) {
            sql.append(args.isEmpty() ? "" : ", ").append(quote(column.name));
            values.append(args.isEmpty() ? "?" : ", ?");
            args.add(column.get(entity));
        }
        sql.append(") VALUES (").append(values).append(')');
        long rowId = execute(sql.toString(), args, true);
        if (bindId) {
            id.setId(entity, rowId);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> select(Selector selector, boolean firstOnly) throws DbException {
        // A missing table throws DbException here. In xUtils, findFirst and findAll return null
        // when the table does not exist.
        EntityInfo info = info(selector.getEntityType());
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
        List<Object> args = appendWhere(sql, selector.getWhereBuilder());
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (firstOnly) {
            sql.append(" LIMIT 1");
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = query(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                result.add((T) info.newEntity(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static List<Object> appendWhere(StringBuilder sql, WhereBuilder whereBuilder) {
        if (whereBuilder == null) {
            return new ArrayList<>();
        }
        sql.append(" WHERE ").append(whereBuilder.getSql());
        return new ArrayList<>(whereBuilder.getArgs());
    }

    private Cursor query(String sql, List<Object> args) throws DbException {
        debug(sql, args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        try {
            return database.rawQuery(sql, selectionArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs an INSERT/REPLACE (returning the row id) or another write statement. */
    private long execute(String sql, List<Object> args, boolean insert) throws DbException {
        debug(sql, args);
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
                }
                return insert ? statement.executeInsert() : statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private interface EntityWork {
        void run(Object entity) throws DbException;
    }

    private void forEach(List<?> entities, EntityWork work) throws DbException {
        if (entities == null) {
            return;
        }
        if (!allowTransaction) {
            for (Object entity : entities) {
                work.run(entity);
            }
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                work.run(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void debug(String sql, List<Object> args) {
        if (debug) {
            String msg = args.isEmpty() ? sql : sql + " " + args;
            LogUtils.CustomLogger logger = LogUtils.customLogger;
            if (logger != null) {
                logger.d(TAG, msg);
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    private static boolean isEmptyId(Object value) {
        return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
    }

    private static String quote(String name) {
        return "`" + name + "`";
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (isInteger(type) || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static EntityInfo info(Class<?> entityType) {
        EntityInfo info = ENTITIES.get(entityType);
        if (info == null) {
            info = new EntityInfo(entityType);
            ENTITIES.put(entityType, info);
        }
        return info;
    }

    private static ColumnField requireId(EntityInfo info) throws DbException {
        if (info.id == null) {
            throw new DbException("no @Id in " + info.table);
        }
        return info.id;
    }

    private static final class EntityInfo {
        final Class<?> type;
        final String table;
        final List<ColumnField> columns = new ArrayList<>();
        ColumnField id;

        EntityInfo(Class<?> type) {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            this.table = table != null && !table.name().isEmpty() ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null) {
                        continue;
                    }
                    Id idAnnotation = field.getAnnotation(Id.class);
                    // Only a field marked @Id becomes the key here. xUtils falls back to a field
                    // named id or _id, which this stub treats as an ordinary column.
                    if (idAnnotation != null) {
                        id = new ColumnField(field, idAnnotation.column(),
                                isInteger(field.getType()) && !field.isAnnotationPresent(NoAutoIncrement.class));
                    } else {
                        Column column = field.getAnnotation(Column.class);
                        columns.add(new ColumnField(field, column != null ? column.column() : "", false));
                    }
                }
            }
        }

        ColumnField column(String name) throws DbException {
            for (ColumnField column : columns) {
                if (column.name.equals(name)) {
                    return column;
                }
            }
            if (id != null && id.name.equals(name)) {
                return id;
            }
            throw new DbException("no column " + name + " in " + table);
        }

        Object newEntity(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                if (id != null) {
                    id.read(entity, cursor);
                }
                for (ColumnField column : columns) {
                    column.read(entity, cursor);
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }

    private static final class ColumnField {
        final Field field;
        final String name;
        final boolean autoIncrement;

        ColumnField(Field field, String name, boolean autoIncrement) {
            field.setAccessible(true);
            this.field = field;
            this.name = name.isEmpty() ? field.getName() : name;
            this.autoIncrement = autoIncrement;
        }

        Object get(Object entity) throws DbException {
            try {
                Object value = field.get(entity);
                return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                Class<?> type = field.getType();
                field.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void read(Object entity, Cursor cursor) throws IllegalAccessException {
            int index = cursor.getColumnIndex(name);
            if (index < 0) {
                return;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else {
                field.set(entity, cursor.getDouble(index));
            }
        }
    }
}
