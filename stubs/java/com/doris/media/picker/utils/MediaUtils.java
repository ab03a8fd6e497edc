/*
 * Stand-in for the media picker's MediaUtils (com.doris.media.picker), not the real library.
 * Tells the system media store about a newly written file through MediaScannerConnection, so it
 * shows up in the gallery.
 */
package com.doris.media.picker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaUtils {

    private MediaUtils() {
    }

    /** Scans the file at path into the media store. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Same as scanFile: refreshes the system gallery for the file at path. */
    public static void refreshSystemMedia(Context context, String path) {
        scanFile(context, path);
    }
}
