package com.jalvinor.zhang.calligraphy.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the main screen's pages. The view comes from getLayoutId, and initViews runs once it is
 * created.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    protected abstract int getLayoutId();

    /**
     * Runs once the view is created.
     */
    protected abstract void initViews();

    /**
     * Subscribes this page's @Subscribe methods; a second call does nothing. Undone in onDestroy.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The loading and tip helpers are the hosting screen's (BaseActivity).
     */
    public void showLoading(String msg) {
        ((BaseActivity) mActivity).showLoading(msg);
    }

    public void hideLoading() {
        ((BaseActivity) mActivity).hideLoading();
    }

    public void showTip(View view, String msg) {
        ((BaseActivity) mActivity).showTip(view, msg);
    }

    public void showErrorFor(View view, String msg) {
        ((BaseActivity) mActivity).showErrorFor(view, msg);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
