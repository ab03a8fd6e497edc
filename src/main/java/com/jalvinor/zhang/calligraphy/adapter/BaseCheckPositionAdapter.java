/*
 * Adds single-selection tracking to a quick list adapter: subclasses read selectedPosition while
 * binding rows, and selectPosition moves the mark and redraws both affected rows.
 */
package com.jalvinor.zhang.calligraphy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * Index of the marked row; starts at the first row.
     */
    protected int selectedPosition = 0;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 选中对应位置，并刷新旧的和新的选中项
     *
     * @param position 新的选中位置
     * @return 选中位置是否发生变化
     */
    public boolean selectPosition(int position) {
        if (selectedPosition == position) return false;
        // With three items, 3 exceeds the last index 2 and is refused.
        if (position > getItemCount() - 1) return false;
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
