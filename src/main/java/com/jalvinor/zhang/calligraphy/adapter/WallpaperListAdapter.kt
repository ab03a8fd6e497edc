/*
 * Shows each wallpaper as a thumbnail, loading item.url into imgIcon with Glide with no
 * placeholder or error image.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.entity.WallpaperModel

class WallpaperListAdapter : BaseQuickAdapter<WallpaperModel, BaseViewHolder>(R.layout.item_wallpaper_list) {

    override fun convert(holder: BaseViewHolder, item: WallpaperModel) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.imgIcon))
    }

}
