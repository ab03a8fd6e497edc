/*
 * Feeds a fixed list of prebuilt fragments to a classic ViewPager, one page per list entry, with
 * optional page titles. The pager asks getCount for the page total and getItem for each page it
 * has not yet attached, and getPageTitle uses the titles list only when it lines up with the
 * fragments one to one.
 */
package com.jalvinor.zhang.calligraphy.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalvinor.zhang.calligraphy.base.BaseFragment;

import java.util.ArrayList;

/**
 * @description Fragment适配器
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    //fragment数组
    private ArrayList<BaseFragment> fragments;
    //标题数组
    private ArrayList<String> titles;

    /**
     * 表示Activity中的FragmentManager，每个FragmentManager都关联有一个FragmentTransaction，相当于一个事务
     */
    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        if (fragments==null){
            // A null list becomes an empty one so getCount returns 0 instead of failing.
            fragments = new ArrayList<>();
        }
        this.fragments = fragments;
    }

    /**
     * 获取总Fragment个数
     */
    @Override
    public int getCount() {
        return fragments.size();
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        //返回目标 Fragment
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        //返回标题
        if (titles!=null && titles.size() == fragments.size()){
            //titles不为空，而且个数与Fragment集合相同
            return titles.get(position);
        }
        // Otherwise the base adapter's default title is used.
        return super.getPageTitle(position);
    }
}
