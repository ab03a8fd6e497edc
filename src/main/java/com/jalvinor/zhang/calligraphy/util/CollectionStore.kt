package com.jalvinor.zhang.calligraphy.util

import com.jalvinor.zhang.calligraphy.entity.CollectionModel
import org.litepal.LitePal

/**
 * Favourites of one kind ("emoji", "wallpaper"), stored as CollectionModel rows keyed by url.
 */
open class CollectionStore(private val type: String) {

    protected fun collectedUrls(): List<String> =
        LitePal.where("type = ?", type).find(CollectionModel::class.java).map { it.url }

    fun isCollected(url: String): Boolean =
        LitePal.where("type = ? and url = ?", type, url).find(CollectionModel::class.java).isNotEmpty()

    fun addCollection(url: String) {
        if (isCollected(url)) return
        CollectionModel().apply {
            this.url = url
            this.type = this@CollectionStore.type
        }.save()
    }

    fun removeCollection(url: String) {
        LitePal.deleteAll(CollectionModel::class.java, "type = ? and url = ?", type, url)
    }
}
