package com.jalvinor.zhang.calligraphy.util

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvinor.zhang.calligraphy.entity.WallpaperModel
import kotlin.concurrent.thread

/**
 * Wallpaper lists from assets/wallpaper and the wallpaper favourites (CollectionStore
 * "wallpaper").
 */
object WallpaperUtils : CollectionStore("wallpaper") {
    /**
     * Loads off the main thread and hands the list to callback on the UI thread: index 0 gives
     * the favourites, index n the n-th file of assets/wallpaper (the n-th row of the wallpaper
     * tab); an unknown index gives an empty list.
     */
    fun loadWallpaper(index: Int, activity: Activity, callback: (MutableList<WallpaperModel>) -> Unit) {
        thread {
            val list: MutableList<WallpaperModel> = if (index == 0) {
                collectedUrls().mapTo(ArrayList()) { WallpaperModel().apply { url = it } }
            } else {
                val name = activity.assets.list("wallpaper")?.getOrNull(index - 1)
                if (name == null) ArrayList()
                else Gson().fromJson<ArrayList<WallpaperModel>>(
                    AssetFiles.readAssetText("wallpaper/$name"),
                    object : TypeToken<ArrayList<WallpaperModel>>() {}.type
                )
            }
            activity.runOnUiThread { callback(list) }
        }
    }
}
