/*
 * Stand-in for LitePal's FluentQuery (org.litepal), not the real library. Made by
 * LitePal.where(...); find runs the query on the model's SQLite table (see LitePal).
 */
package org.litepal;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The rows matching the where() condition, as models, in id order. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, conditions);
    }
}
