/*
 * Stand-in for the media picker's PermissionRequester (com.doris.media.picker), not the real
 * library. request() answers onGranted() at once when XXPermissions.isGranted says the
 * permissions are held; otherwise it shows the reason as a Toast and asks for real: the system
 * permission dialog for runtime permissions, and the "all files access" settings page for
 * MANAGE_EXTERNAL_STORAGE on Android 11+ (storage read/write below). When the answer comes back
 * it checks again and calls onGranted() or onDenied().
 */
package com.doris.media.picker.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionRequester {
    private static final AtomicInteger nextKey = new AtomicInteger();

    /** Answers of a permission request; override the ones needed. */
    public interface PermissionCallback {
        /** Every requested permission is held. */
        default void onGranted() {
        }

        /** At least one requested permission was refused. */
        default void onDenied() {
        }
    }

    private PermissionRequester() {
    }

    /**
     * @param reason shown to the user before the system asks
     */
    public static void request(Activity activity, String reason, PermissionCallback callback,
                               String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        if (!(activity instanceof ComponentActivity) || activity.isFinishing()) {
            callback.onDenied();
            return;
        }
        ComponentActivity host = (ComponentActivity) activity;
        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();

        boolean allFilesAccess = false;
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (!Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                runtime.add(permission);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                allFilesAccess = true;
            } else {
                runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        Runnable answer = () -> {
            if (XXPermissions.isGranted(activity, permissions)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        };
        Runnable afterRuntime = !allFilesAccess ? answer : () -> launch(host,
                new ActivityResultContracts.StartActivityForResult(),
                new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + host.getPackageName())),
                answer);
        if (runtime.isEmpty()) {
            afterRuntime.run();
        } else {
            launch(host, new ActivityResultContracts.RequestMultiplePermissions(),
                    runtime.toArray(new String[0]), afterRuntime);
        }
    }

    /** Starts one request through the activity's result registry and runs then on its answer. */
    private static <I, O> void launch(ComponentActivity host, ActivityResultContract<I, O> contract,
                                      I input, Runnable then) {
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<I>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = host.getActivityResultRegistry().register(
                "PermissionRequester#" + nextKey.getAndIncrement(), contract, result -> {
                    launcher[0].unregister();
                    then.run();
                });
        try {
            launcher[0].launch(input);
        } catch (ActivityNotFoundException e) {
            launcher[0].unregister();
            then.run();
        }
    }
}
