package com.jalvinor.zhang.calligraphy.util

import android.app.Activity
import com.jalvinor.zhang.calligraphy.entity.CollectionModel
import org.litepal.LitePal
import kotlin.concurrent.thread

/**
 * Emoji lists from assets/emoji and the emoji favourites, stored as CollectionModel rows of type
 * "emoji" keyed by the emoji's url.
 */
object EmojiUtils {
    private const val TYPE = "emoji"

    /**
     * Loads off the main thread and hands the urls to callback on the UI thread: the favourites
     * for "收藏列表", else every file of the folder assets/emoji/<title>.
     */
    fun loadEmoji(title: String, activity: Activity, callback: (MutableList<String>) -> Unit) {
        thread {
            val list: MutableList<String> = if (title == "收藏列表") {
                LitePal.where("type = ?", TYPE).find(CollectionModel::class.java)
                    .mapTo(ArrayList()) { it.url }
            } else {
                activity.assets.list("emoji/$title").orEmpty()
                    .mapTo(ArrayList()) { "file:///android_asset/emoji/$title/$it" }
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
