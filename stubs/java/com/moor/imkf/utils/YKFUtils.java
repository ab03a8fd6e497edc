/*
 * Stand-in for the 7moor customer-service chat SDK, not the real one.
 * YKFUtils: gives the running Application (the real SDK keeps the one it was set up with; the
 * stand-in asks android.app.ActivityThread for it).
 */
package com.moor.imkf.utils;

import android.app.Application;

public class YKFUtils {
    private static final YKFUtils INSTANCE = new YKFUtils();

    private YKFUtils() {
    }

    public static YKFUtils getInstance() {
        return INSTANCE;
    }

    /** The running Application, or null if it can't be found. */
    public Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
