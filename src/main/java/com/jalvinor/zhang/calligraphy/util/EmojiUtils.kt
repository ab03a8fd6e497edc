package com.jalvinor.zhang.calligraphy.util

import android.app.Activity
import kotlin.concurrent.thread

/**
 * Emoji lists from assets/emoji and the emoji favourites (CollectionStore "emoji").
 */
object EmojiUtils : CollectionStore("emoji") {
    /**
     * Loads off the main thread and hands the urls to callback on the UI thread: the favourites
     * for "收藏列表", else every file of the folder assets/emoji/<title>.
     */
    fun loadEmoji(title: String, activity: Activity, callback: (MutableList<String>) -> Unit) {
        thread {
            val list: MutableList<String> = if (title == "收藏列表") {
                collectedUrls().toMutableList()
            } else {
                activity.assets.list("emoji/$title").orEmpty()
                    .mapTo(ArrayList()) { "file:///android_asset/emoji/$title/$it" }
            }
            activity.runOnUiThread { callback(list) }
        }
    }
}
