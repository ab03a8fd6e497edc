package com.jalvinor.zhang.calligraphy.util

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvinor.zhang.calligraphy.entity.CollectionModel
import com.jalvinor.zhang.calligraphy.entity.WallpaperModel
import org.litepal.LitePal
import kotlin.concurrent.thread

/**
 * Wallpaper lists from assets/wallpaper and the wallpaper favourites, stored as CollectionModel
 * rows of type "wallpaper" keyed by the wallpaper's url.
 */
object WallpaperUtils {
    private const val TYPE = "wallpaper"

    /**
     * Loads off the main thread and hands the list to callback on the UI thread: index 0 gives
     * the favourites, index n the n-th file of assets/wallpaper (the n-th row of the wallpaper
     * tab); an unknown index gives an empty list.
     */
    fun loadWallpaper(index: Int, activity: Activity, callback: (MutableList<WallpaperModel>) -> Unit) {
        thread {
            val list: MutableList<WallpaperModel> = if (index == 0) {
                LitePal.where("type = ?", TYPE).find(CollectionModel::class.java)
                    .mapTo(ArrayList()) { WallpaperModel().apply { url = it.url } }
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

    fun isCollected(url: String): Boolean =
        LitePal.where("type = ? and url = ?", TYPE, url).find(CollectionModel::class.java).isNotEmpty()

    fun addCollection(url: String) {
        if (isCollected(url)) return
        CollectionModel().apply {
            this.url = url
            type = TYPE
        }.save()
    }

    fun removeCollection(url: String) {
        LitePal.deleteAll(CollectionModel::class.java, "type = ? and url = ?", TYPE, url)
    }
}
