/*
 * Shows each wallpaper category as its title plus four thumbnails, taken from the first four
 * entries of item.data.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.entity.WallpaperTypeModel

class WallpaperTypeAdapter : BaseQuickAdapter<WallpaperTypeModel, BaseViewHolder>(R.layout.item_wallpaper_type) {

    override fun convert(holder: BaseViewHolder, item: WallpaperTypeModel) {
        holder.setText(R.id.tvTypeName,item.title)
        // item.data must hold at least four entries, or the indexing below throws during bind;
        // entries past the fourth are not shown.
        Glide.with(context).load(item.data[0].url)
            .into(holder.getView<ImageView>(R.id.imgIcon1))
        Glide.with(context).load(item.data[1].url)
            .into(holder.getView<ImageView>(R.id.imgIcon2))
        Glide.with(context).load(item.data[2].url)
            .into(holder.getView<ImageView>(R.id.imgIcon3))
        Glide.with(context).load(item.data[3].url)
            .into(holder.getView<ImageView>(R.id.imgIcon4))
    }

}
