/*
 * Binds each wallpaper into a horizontally scrollable preview: Glide loads item.url into a
 * CenteringTarget, which sets the image and scrolls it to center; the adapter is passed so the
 * target can read its context for the screen width.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.HorizontalScrollView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.entity.WallpaperModel

class WallpaperPreviewAdapter : BaseQuickAdapter<WallpaperModel, BaseViewHolder>(R.layout.item_wallpaper_preview) {

    override fun convert(holder: BaseViewHolder, item: WallpaperModel) {
        val scrollView = holder.getView<HorizontalScrollView>(R.id.scrollPreview)
        val imgPreview = holder.getView<ImageView>(R.id.imgPreview)
        // RESOURCE keeps the decoded image on disk, not the source data.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(context).load(item.url).apply(options).into(CenteringTarget(imgPreview,scrollView,this))

    }

}
