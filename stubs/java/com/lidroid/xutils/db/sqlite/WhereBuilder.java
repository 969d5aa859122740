// Replacement for the xUtils 2 library, written for this project.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms joined with AND; values are kept as bind arguments.
 * Op "in" takes an array or a collection; a null value with "=", "==" or "!=" becomes IS (NOT) NULL.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('`').append(columnName).append("` ");
        if ("in".equalsIgnoreCase(op)) {
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            }
            sql.append("IN (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(toDbValue(values.get(i)));
            }
            sql.append(')');
        } else if (value == null && ("=".equals(op) || "==".equals(op))) {
            sql.append("IS NULL");
        } else if (value == null && "!=".equals(op)) {
            sql.append("IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(toDbValue(value));
        }
        return this;
    }

    /** The clause without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    private static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }
}
