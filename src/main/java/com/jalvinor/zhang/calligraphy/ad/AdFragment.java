/*
 * Fragment counterpart of AdActivity's ad-step handling, sharing AdActivity.adOwnerClass, so
 * activities and fragments compete for one owner slot. registerAdPage claims the slot and runs
 * AdManager.showInterstitial, and the matching AdCloseEvent calls onAdDismissed; fragments get no
 * banner or VIP callback.
 */
package com.jalvinor.zhang.calligraphy.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalvinor.zhang.calligraphy.base.BaseFragment;
import com.jalvinor.zhang.calligraphy.util.SwitchConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(AdActivity.adOwnerClass)) {
            AdActivity.adOwnerClass = null;
            onAdDismissed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    protected void onAdDismissed() {

    }

    protected void registerAdPage() {
        SwitchConfig.checkUserVip();
        AdActivity.adOwnerClass = getClass().getName();
        AdManager.getInstance().showInterstitial(mActivity);
    }
}
