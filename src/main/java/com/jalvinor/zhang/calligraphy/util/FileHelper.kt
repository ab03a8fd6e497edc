package com.jalvinor.zhang.calligraphy.util

import java.io.File

/**
 * File copying for downloads.
 */
object FileHelper {
    /**
     * Copies source to target, creating target's folders; true when the copy is complete.
     */
    fun copyFile(source: File, target: File): Boolean = try {
        source.copyTo(target, true)
        true
    } catch (e: Exception) {
        target.delete()
        false
    }
}
