package com.jalvinor.zhang.calligraphy.util

import android.os.Environment
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import java.io.File
import kotlin.concurrent.thread

/**
 * Installs downloaded fonts into the phone's theme: the font is copied into the folder the theme
 * app of this build's channel (app_channel) imports from, on external storage.
 */
object ThemeUtils {

    /**
     * The theme folder of the channel's phones, e.g. Huawei/Themes on huawei and honor builds.
     */
    private fun themeDir(): File {
        val folder = when (App.getInstance().getString(R.string.app_channel)) {
            "huawei", "honor" -> "Huawei/Themes"
            "xiaomi" -> "MIUI/theme"
            "oppo" -> "ColorOS/Themes"
            "vivo" -> "iTheme/Fonts"
            "meizu" -> "Customize/Themes"
            else -> "Themes/Fonts"
        }
        return File(Environment.getExternalStorageDirectory(), folder)
    }

    /**
     * Copies file into the theme folder on a background thread; callback gets true when the
     * font is there, false when file is missing or the copy failed.
     */
    fun installFont(file: File, callback: (Boolean) -> Unit) {
        thread {
            val installed = file.exists() && try {
                val dir = themeDir()
                dir.mkdirs()
                file.copyTo(File(dir, file.name), true)
                true
            } catch (e: Exception) {
                false
            }
            callback(installed)
        }
    }

    /**
     * Deletes the downloaded file; with removeInstalled its copy in the theme folder goes too.
     */
    fun deleteFont(file: File, removeInstalled: Boolean) {
        file.delete()
        if (removeInstalled) File(themeDir(), file.name).delete()
    }
}
