/*
 * Base class for pages that take part in the ad step; the static adOwnerClass names the page class
 * now waiting for it. registerAdPage records the owner and asks AdManager to run the step, and a
 * later AdCloseEvent or user event calls onAdDismissed or onVipActivated on the owning page.
 * onCreate also adds a bottom banner when the layout has ad_bottom, spaced out by a timestamp
 * shared by all pages.
 */
package com.jalvinor.zhang.calligraphy.ad;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jalvinor.zhang.calligraphy.R;
import com.jalvinor.zhang.calligraphy.common.UserSession;
import com.jalvinor.zhang.calligraphy.base.BaseActivity;
import com.jalvinor.zhang.calligraphy.dialog.VipExpireDialog;
import com.jalvinor.zhang.calligraphy.entity.event.EventBusBean;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.UserEvent;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity;
import com.jalvinor.zhang.calligraphy.util.SwitchConfig;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {
    /**
     * Matched by class name, so any live instance of the owning class matches; the first one to
     * receive AdCloseEvent clears it, and later receivers of that event see null.
     */
    public static String adOwnerClass;
    /**
     * Two minutes between banners, counted across all pages.
     */
    public static long adIntervalMillis = 2 * 60 * 1000;
    public static long lastInterstitialTime;
    public static long lastAdShowTime;

    private Unit onDialogConfirm(Integer ignored) {
        VipCenterActivity.start(mContext);
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(adOwnerClass)) {
            adOwnerClass = null;
            onAdDismissed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doBaseEvent(EventBusBean event) {
        Log.d("testXX", "doEvent :" + event.getTag());
        if (event.getTag() == 99999) {
            // Tag 99999 opens the expiry dialog, whose confirm action opens the VIP center through
            // onDialogConfirm.
            new VipExpireDialog(mContext, 2131165286, this::onDialogConfirm).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doUserEvent(UserEvent event) {
        if (UserSession.getInstance().isVip() && getClass().getName().equals(adOwnerClass)) {
            onVipActivated();
        }
    }

    protected void onAdDismissed() {

    }

    protected void onVipActivated() {

    }

    protected void registerAdPage() {
        SwitchConfig.checkUserVip();
        adOwnerClass = getClass().getName();
        AdManager.getInstance().showInterstitial(mActivity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
        ViewGroup bottom = findViewById(R.id.ad_bottom);
        if (bottom != null) {
            showBannerAd(bottom);
        }
    }

    private void showBannerAd(ViewGroup container) {
        // adMode 5 turns banners off, in addition to the two AdConfig switches.
        if (!AdConfig.adEnabled || AdConfig.adDisabled || 5 == AdConfig.adMode) return;
        long now = System.currentTimeMillis();
        // e.g. a banner started at time T blocks every other page's banner until T plus 120000 ms;
        // the time is stored before loading, so a failed load still counts.
        if (now - lastAdShowTime < adIntervalMillis) return;
        lastAdShowTime = now;
        AdManager.getInstance().setActivity(this).showBannerAd(container);
    }
}
