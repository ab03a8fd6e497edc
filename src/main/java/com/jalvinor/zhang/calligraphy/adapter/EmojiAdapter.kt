/*
 * Loads each string item with Glide into the cell's imgIcon; the string is whatever source Glide
 * accepts.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R

/**
 * 表情adapter
 */
class EmojiAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_emoji) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.imgIcon))
    }

}
