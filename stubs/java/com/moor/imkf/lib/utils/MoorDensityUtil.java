/*
 * Stand-in for the 7moor customer-service chat SDK, not the real one.
 * MoorDensityUtil: dp to px with the display density.
 */
package com.moor.imkf.lib.utils;

import android.content.res.Resources;

public class MoorDensityUtil {
    private MoorDensityUtil() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
