/*
 * Stand-in for LitePal (org.litepal), not the real library. It keeps LitePalSupport models in a
 * real SQLite database (android.database.sqlite): one table per model class, named after the
 * class, with an "id" primary key and one column per declared String/int/long/boolean/double
 * field. Only the calls this app makes are here.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    /**
     * The database name and version 1 are fixed in this stub, unlike LitePal, which reads both
     * from assets/litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<>();

    /** Call once from Application.onCreate before any other LitePal call. */
    public static synchronized void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = null;
        createdTables.clear();
    }

    /** where("url = ? and type = ?", url, type): the first entry is the SQL condition. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** All rows of the model's table, or the rows with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null);
        }
        StringBuilder sql = new StringBuilder("id in (");
        String[] args = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(ids[i]);
        }
        args[0] = sql.append(")").toString();
        return query(modelClass, args);
    }

    /** Deletes the rows matching the condition (all rows when none is given); returns the count. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = database(modelClass);
        if (conditions == null || conditions.length == 0) {
            return db.delete(tableName(modelClass), "1", null);
        }
        return db.delete(tableName(modelClass), conditions[0], args(conditions));
    }

    // ---- storage used by LitePal and LitePalSupport ----

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions) {
        SQLiteDatabase db = database(modelClass);
        List<Field> fields = columns(modelClass);
        List<T> result = new ArrayList<>();
        boolean all = conditions == null || conditions.length == 0;
        try (Cursor cursor = db.query(tableName(modelClass), null, all ? null : conditions[0],
                all ? null : args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase());
                    if (index >= 0) {
                        field.set(model, readColumn(cursor, index, field.getType()));
                    }
                }
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                ((LitePalSupport) model).assignBaseObjId(id);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("LitePal: cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    /** The model's id field ("id" of type long/int), or null. */
    public static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isIdField(field)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** Stored fields other than id, with their declaring class's fields first. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || isIdField(field) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(modelClass);
        // This stub makes each table the first time its class is used, and CREATE TABLE IF NOT
        // EXISTS never changes an existing table, so a field later added to a model gets no
        // column. LitePal instead creates the tables listed in litepal.xml and adds new columns
        // when the configured version rises.
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName().toLowerCase()).append(' ')
                        .append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static boolean isIdField(Field field) {
        Class<?> type = field.getType();
        return "id".equalsIgnoreCase(field.getName()) && !Modifier.isStatic(field.getModifiers())
                && (type == long.class || type == int.class || type == Long.class || type == Integer.class);
    }

    /**
     * Only String, int, long, boolean and double, boxed or not, get a column in this stub; fields
     * of other types that LitePal stores, such as float, short, char or Date, are skipped.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == double.class || type == Double.class) return "REAL";
        return null;
    }

    private static Object readColumn(Cursor cursor, int index, Class<?> type) {
        boolean isNull = cursor.isNull(index);
        if (type == String.class) return isNull ? null : cursor.getString(index);
        if (type == int.class) return isNull ? 0 : cursor.getInt(index);
        if (type == long.class) return isNull ? 0L : cursor.getLong(index);
        if (type == boolean.class) return !isNull && cursor.getInt(index) != 0;
        if (type == double.class) return isNull ? 0d : cursor.getDouble(index);
        if (isNull) return null;
        if (type == Integer.class) return cursor.getInt(index);
        if (type == Long.class) return cursor.getLong(index);
        if (type == Boolean.class) return cursor.getInt(index) != 0;
        return cursor.getDouble(index);
    }

    private static String[] args(String[] conditions) {
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
