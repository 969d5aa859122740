/*
 * Maps the rows of arbitrary SQL onto entity objects by reflection. findBySql builds a
 * column-to-field map once per call with columnFields, creates each entity through its no-argument
 * constructor, and converts each cell with value according to the field's type.
 */
package com.up366.common.db;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.up366.common.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtilsExt {

    /**
     * Runs a raw SELECT and fills one entity per row. A column fills the field whose @Id/@Column
     * names it, else the field of that name or its camel case (activity_num -> activityNum), so
     * joined columns reach @Transient fields; other columns are ignored. Errors are logged and give
     * the rows read so far; never null.
     */
    public static <T> List<T> findBySql(DbUtils db, Class<T> clazz, String sql) {
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            Map<String, Field> fields = columnFields(clazz);
            // A class without a no-argument constructor throws here, so the call logs and returns
            // an empty list; setAccessible lets a private constructor serve.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = fields.get(cursor.getColumnName(i));
                    // Null cells are skipped, so primitive fields keep 0 or false and reference
                    // fields stay null.
                    if (field != null && !cursor.isNull(i)) {
                        field.set(entity, value(cursor, i, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            Logger.error("findBySql error : " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Walks from the class up through its superclasses. putIfAbsent keeps the subclass field when
     * plain names clash, while annotation names are put unconditionally and so win over plain-name
     * matches.
     */
    private static Map<String, Field> columnFields(Class<?> clazz) {
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String name = field.getName();
                putIfAbsent(fields, name, field);
                // An underscore goes before each capital and the whole name is lower-cased, so
                // activityNum becomes activity_num.
                putIfAbsent(fields, name.replaceAll("([A-Z])", "_$1").toLowerCase(), field);
                Id id = field.getAnnotation(Id.class);
                Column column = field.getAnnotation(Column.class);
                String annotated = id != null ? id.column() : column != null ? column.column() : "";
                if (annotated.length() > 0) {
                    fields.put(annotated, field);
                }
            }
        }
        return fields;
    }

    private static void putIfAbsent(Map<String, Field> fields, String key, Field field) {
        if (!fields.containsKey(key)) {
            fields.put(key, field);
        }
    }

    /**
     * Boolean fields read an integer column and are true for any nonzero value. Any other field
     * type gets the column's string; a field that can't hold a String makes field.set throw, which
     * ends findBySql with the rows read so far.
     */
    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }
}
