/*
 * Stand-in for XXPermissions (com.hjq.permissions), not the real library. isGranted checks the
 * permissions for real: MANAGE_EXTERNAL_STORAGE on Android 11+ the way
 * Environment.isExternalStorageManager() does (its app op, or the permission while the op is at
 * default) for this app's own package, read/write external storage below Android 11, and every
 * other permission through ContextCompat.checkSelfPermission.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class XXPermissions {

    private XXPermissions() {
    }

    /** True when every given permission is held. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!isExternalStorageManager(context)) {
                        return false;
                    }
                } else if (!isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
            } else if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** All-files access: the app op's mode, or the permission itself when the op is at default. */
    private static boolean isExternalStorageManager(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.unsafeCheckOpNoThrow("android:manage_external_storage",
                context.getApplicationInfo().uid, context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return ContextCompat.checkSelfPermission(context, Permission.MANAGE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
