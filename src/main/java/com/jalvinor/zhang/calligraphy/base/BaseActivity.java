package com.jalvinor.zhang.calligraphy.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen. onCreate runs onPreCreate, sets the layout from getLayoutId, binds the
 * ButterKnife views (pages without a _ViewBinding class bind nothing) and then calls init.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** How long a tip stays on screen. */
    private static final long TIP_DURATION_MILLIS = 1500;

    protected Context mContext;
    protected Activity mActivity;

    private Unbinder unbinder;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        onPreCreate();
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        init();
    }

    /**
     * Runs before super.onCreate, e.g. to install the splash screen.
     */
    protected void onPreCreate() {
    }

    protected abstract int getLayoutId();

    /**
     * Runs once the layout is set.
     */
    protected abstract void init();

    /**
     * Subscribes this page's @Subscribe methods; a second call does nothing. Undone in onDestroy.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Called when the page comes back to the front after being stopped, e.g. on return from the
     * system settings.
     */
    protected void onRefresh() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onRefresh();
    }

    /**
     * What back does; pages override it to go back inside the page first.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Shows a loading dialog with the message until hideLoading.
     */
    public void showLoading(String msg) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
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

    public void showSuccessTip(View view, String msg) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    public void showErrorFor(View view, String msg) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    private void showTipDialog(View view, int iconType, String msg) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
            .setIconType(iconType)
            .setTipWord(msg)
            .create();
        tipDialog = dialog;
        dialog.show();
        view.postDelayed(dialog::dismiss, TIP_DURATION_MILLIS);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
