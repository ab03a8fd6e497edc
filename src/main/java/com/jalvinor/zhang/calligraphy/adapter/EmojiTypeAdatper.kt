/*
 * Shows each emoji category as its icon, loaded with Glide, beside its title.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.entity.EmojiTypeModel

class EmojiTypeAdatper : BaseQuickAdapter<EmojiTypeModel, BaseViewHolder>(R.layout.item_emoji_type) {

    override fun convert(holder: BaseViewHolder, item: EmojiTypeModel) {
        Glide.with(context).load(item.icon).into(holder.getView<ImageView>(R.id.imgIcon))
        // The title goes into the view with id tvFontName in item_emoji_type.
        holder.setText(R.id.tvFontName,item.title)
    }

}
