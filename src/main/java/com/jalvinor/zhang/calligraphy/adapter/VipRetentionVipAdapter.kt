/*
 * Shows VIP plans as selectable cards: the plan at the inherited selectedPosition, first by
 * default, gets the alternate background and title colour, and each card shows name, price and an
 * optional animated tag.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_vip_retention) {

    init {
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        // Both branches set background and colour, so a recycled holder never keeps the previous
        // card's look.
        if (getItemPosition(item) == selectedPosition){
            holder.setImageResource(R.id.imgBg,R.mipmap.vip_retention_bg2)
            holder.setTextColor(R.id.tvTitle, Color.parseColor("#FFB77C2F"))
        }else{
            holder.setImageResource(R.id.imgBg,R.mipmap.vip_retention_bg)
            holder.setTextColor(R.id.tvTitle, Color.parseColor("#505050"))
        }
        holder.setText(R.id.tvTitle,item.accName)
        holder.setText(R.id.tvPrice,item.zPrice)
        val tvTag = holder.getView<TextView>(R.id.tvTag)
        // isEmpty is true for null or empty text; then the tag is GONE and takes no space.
        if (!TextUtils.isEmpty(item.zPaperWork)){
            tvTag.visibility = View.VISIBLE
            tvTag.text = item.zPaperWork
            val loadAnimation =
                AnimationUtils.loadAnimation(context, R.anim.anim_small)
            tvTag.animation = loadAnimation
            tvTag.animation.start()
        }else{
            tvTag.visibility = View.GONE
        }


    }

}
