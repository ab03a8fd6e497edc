/*
 * Binds VIP purchase options into a list where one row at a time is marked selected, using the
 * position tracking of the base adapter. Each row shows an optional tag, the period name, the
 * current price and a struck-through original price, and the selected row is recolored through the
 * selected flags of its views.
 */
package com.jalvinor.zhang.calligraphy.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalvinor.zhang.calligraphy.R;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.VipGoodsModel;

/**
 * @description VIP商品列表适配器
 */
public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {


    public VipConfigAdapter() {
        super(R.layout.item_vip_goods);
        // The first option starts selected.
        selectedPosition = 0;
    }


    @Override
    protected void convert(BaseViewHolder holder, VipGoodsModel goods) {
        boolean hasPaper = !TextUtils.isEmpty(goods.getPaperWork()); //是否有标签文案

        holder.setVisible(R.id.tv_tag, hasPaper); //设置标签状态
        holder.setText(R.id.tv_tag, goods.getPaperWork());
        holder.setText(R.id.tv_period, goods.getAccName());
        holder.setText(R.id.tv_price, goods.getProductPrice()); //显示现价
        String originalPrice = goods.getProductOriginalPrice(); //原价
        if (!TextUtils.isEmpty(originalPrice)) { //有原价
            holder.setText(R.id.tv_original_price, "¥" + originalPrice);
            // This replaces all paint flags with the strike-through flag alone.
            holder.<TextView>getView(R.id.tv_original_price).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.setText(R.id.tv_original_price, "");
        }
        // getItemPosition finds this item's index in the data, so the row counts as selected when
        // that index equals the stored selection.
        boolean selected = selectedPosition == getItemPosition(goods);
        holder.getView(R.id.rl_limit).setSelected(selected);
        holder.getView(R.id.tv_period).setSelected(selected);
        holder.getView(R.id.tv_price_unit).setSelected(selected);
        holder.getView(R.id.tv_price).setSelected(selected);
    }
}
