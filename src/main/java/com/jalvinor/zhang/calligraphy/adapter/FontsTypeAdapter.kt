/*
 * Lists font category names, marking the row at the inherited selectedPosition.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R

class FontsTypeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_font_type) {

    init {
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val tv = holder.getView<TextView>(R.id.tvFontName)
        tv.text = item
        // Each bind sets isSelected both ways, so reused holders don't keep an old selection.
        tv.isSelected = selectedPosition == getItemPosition(item)
    }
}
