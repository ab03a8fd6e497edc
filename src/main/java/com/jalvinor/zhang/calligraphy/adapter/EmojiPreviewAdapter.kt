/*
 * Loads each string item with Glide into the imgPreview of an item_emoji_preview cell, with no
 * placeholder or error image.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R

class EmojiPreviewAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_emoji_preview) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.imgPreview))
    }

}
