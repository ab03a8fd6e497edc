package com.jalvinor.zhang.calligraphy.util.click

import android.view.View
import java.util.WeakHashMap

/**
 * The last handled click time of each view, kept only while the view lives.
 */
object ViewClickTimeStore {
    private val times = WeakHashMap<View, Long>()

    /**
     * 0 when the view has no click handled yet.
     */
    fun getLastClickTime(view: View): Long = times[view] ?: 0L

    fun setLastClickTime(view: View, time: Long) {
        times[view] = time
    }
}
