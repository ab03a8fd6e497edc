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

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the main screen's pages. The view comes from getLayoutId, and initViews runs once it is
 * created.
 */
public abstract class BaseFragment extends Fragment {
    /** How long a tip stays on screen. */
    private static final long TIP_DURATION_MILLIS = 1500;

    protected Context mContext;
    protected Activity mActivity;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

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
     * Shows a loading dialog with the message until hideLoading.
     */
    public void showLoading(String msg) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(mContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg)
            .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * A short text tip; view only times its closing.
     */
    public void showTip(View view, String msg) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showErrorFor(View view, String msg) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    private void showTipDialog(View view, int iconType, String msg) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        final QMUITipDialog dialog = new QMUITipDialog.Builder(mContext)
            .setIconType(iconType)
            .setTipWord(msg)
            .create();
        tipDialog = dialog;
        dialog.show();
        view.postDelayed(dialog::dismiss, TIP_DURATION_MILLIS);
    }

    @Override
    public void onDestroy() {
        hideLoading();
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
