/*
 * Binds a row of icons, each item being a drawable resource id, and shows a count badge only on
 * the message icon.
 */
package com.jalvinor.zhang.calligraphy.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalvinor.zhang.calligraphy.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Unread count for the message icon; 0 or less hides the badge.
     */
    private int badgeCount = 0;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.item_mine_login, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.img_icon, item);
        TextView tv_badge = helper.getView(R.id.tv_badge);
        if (item == R.mipmap.ic_mine_msg) {
            if (badgeCount > 0) {
                tv_badge.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 120 shows "99+", 5 shows "5".
                tv_badge.setText(badgeCount > 99 ? "99+" : (badgeCount + ""));
            } else {
                tv_badge.setVisibility(View.GONE);
            }
        } else {
            // Views are recycled, so non-message rows hide the badge explicitly instead of keeping
            // a stale one.
            tv_badge.setVisibility(View.GONE);
        }
    }
}
