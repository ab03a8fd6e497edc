package com.jalvinor.zhang.calligraphy.util

import com.jalvinor.zhang.calligraphy.App

/**
 * Reads text files from the app's assets.
 */
object AssetFiles {
    /**
     * The UTF-8 text of the asset at path, e.g. "wallpaper/1.json".
     */
    fun readAssetText(path: String): String =
        App.getInstance().assets.open(path).bufferedReader().use { it.readText() }
}
