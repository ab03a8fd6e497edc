/*
 * Stand-in for XXPermissions' Permission constants (com.hjq.permissions), not the real library.
 * Holds the permission names this app asks for.
 */
package com.hjq.permissions;

public final class Permission {
    /** All-files access (Android 11+); below Android 11 XXPermissions checks storage read/write. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
