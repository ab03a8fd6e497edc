/*
 * Stand-in for LitePal's LitePalSupport (org.litepal.crud), not the real library. A model that
 * extends it is stored by org.litepal.LitePal (the stand-in) in SQLite: save() inserts a new row
 * (and fills the model's "id" field) or updates the saved row, delete() removes it.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    /** Row id; 0 while the model is not stored. */
    private long baseObjId;

    /** True once the model has a row (saved, or loaded by a query). */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts or updates this model's row; false if the database refused it. */
    public boolean save() {
        Class<?> modelClass = getClass();
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.database(modelClass);
            ContentValues values = new ContentValues();
            try {
                for (Field field : LitePal.columns(modelClass)) {
                    Object value = field.get(this);
                    String column = field.getName().toLowerCase();
                    if (value == null) {
                        values.putNull(column);
                    } else if (value instanceof Boolean) {
                        values.put(column, (Boolean) value ? 1 : 0);
                    } else if (value instanceof Double) {
                        values.put(column, (Double) value);
                    } else if (value instanceof Number) {
                        values.put(column, ((Number) value).longValue());
                    } else {
                        values.put(column, value.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                return false;
            }
            String table = LitePal.tableName(modelClass);
            if (isSaved()) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table, null, values);
            if (id <= 0) {
                return false;
            }
            assignBaseObjId(id);
            return true;
        }
    }

    /** Deletes this model's row; returns the number of rows removed (0 if it was not saved). */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        synchronized (LitePal.class) {
            int rows = LitePal.database(getClass()).delete(LitePal.tableName(getClass()), "id = ?",
                    new String[]{String.valueOf(baseObjId)});
            assignBaseObjId(0);
            return rows;
        }
    }

    /** Internal to the stand-in: records the row id and copies it into the model's id field. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        Field idField = LitePal.idField(getClass());
        if (idField == null) {
            return;
        }
        try {
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(this, (int) id);
            } else {
                idField.set(this, id);
            }
        } catch (IllegalAccessException ignored) {
        }
    }
}
