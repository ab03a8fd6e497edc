/*
 * Lists files by their base name and shows each one's matching icon from the app's fontIcons
 * assets, falling back to a bundled mipmap.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R
import java.io.File

class DownloadAdapter : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_download) {

    override fun convert(holder: BaseViewHolder, item: File) {
        // Base name runs to the first dot, so "a.b.ttf" gives "a"; a name without a dot throws,
        // since indexOf returns -1.
        val fileName = item.name.substring(0,item.name.indexOf("."))
        Glide.with(context).load("file:///android_asset/fontIcons/$fileName.png")
            .error(R.mipmap.yinzhangkui).placeholder(R.mipmap.yinzhangkui)
            .override(
                Target.SIZE_ORIGINAL
            ).into(holder.getView<ImageView>(R.id.imgFontIcon))
        holder.setText(R.id.tvFontName,fileName)


    }

}
