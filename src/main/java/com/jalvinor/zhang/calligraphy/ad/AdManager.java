/*
 * Shared helper holding the ad SDK's native loader and an activity, used for the ad step and
 * bottom banners. getInstance keeps only a weak reference, so the instance, and the activity set
 * on it, can be collected between calls and rebuilt; the loader is created once the SDK is ready.
 * showInterstitial routes the user by login and VIP state and signals the end of the step by
 * posting AdCloseEvent, which AdActivity and AdFragment match against their owner class.
 * showBannerAd loads one express banner and places it in the given container after it renders.
 */
package com.jalvinor.zhang.calligraphy.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.common.UserSession;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.LoginIndexActivity;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdManager {
    /**
     * Weak, so this field alone does not keep the manager alive; callers chain
     * getInstance().setActivity(...).showBannerAd(...) in one expression.
     */
    private static WeakReference<AdManager> instanceRef = new WeakReference<>(null);

    private Activity activity = null;
    private TTAdNative adNative = null;

    /**
     * If the SDK is not ready yet, adNative stays null and getInstance tries again on later calls.
     */
    private AdManager() {
        if (AdSdk.isSdkReady()) {
            adNative = AdSdk.getAdManager().createAdNative(App.getInstance());
        }
    }

    /**
     * Receivers compare AdActivity.adOwnerClass with their own class name to decide which page
     * reacts.
     */
    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    public static AdManager getInstance() {
        AdManager instance = instanceRef.get();
        if (instance == null) {
            instance = new AdManager();
            instanceRef = new WeakReference<>(instance);
        }
        if (instance.adNative == null && AdSdk.isSdkReady()) {
            instance.adNative = AdSdk.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }

    /**
     * No ad is loaded here. A null context or a VIP user ends the step at once with AdCloseEvent;
     * a logged-out user goes to login and a non-VIP user to the VIP center, and neither of those
     * posts the event.
     */
    public void showInterstitial(Context context) {
        if (context == null) {
            postAdCloseEvent();
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginIndexActivity.start(context, false);
            return;
        }
        if (UserSession.getInstance().isVip()) {
            postAdCloseEvent();
            return;
        }
        VipCenterActivity.start(context);
    }

    /**
     * Must come before showBannerAd, which returns early with no activity or a finishing one;
     * returns this for chaining.
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showBannerAd(final ViewGroup adContainer) {
        // Does nothing when ads are off or when no loader could be created because the SDK was not
        // ready.
        if (!AdConfig.adEnabled || AdConfig.adDisabled || adNative == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final float expressViewWidth = DisplayUtils.getScreenWidthDp(activity);
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(AdConfig.getBannerCodeId())
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(expressViewWidth, 0)
            .build();
        adNative.loadBannerExpressAd(
            adSlot,
            new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d("\u5e7f\u544aTAG", "showBannerBottom code==" + code + ", message = " + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // Only the first ad is used, matching setAdCount(1).
                    if (ads.isEmpty() || ads.get(0) == null) {
                        return;
                    }
                    final TTNativeExpressAd ad = ads.get(0);
                    // The banner rotates every 15 seconds (15 * 1000 ms).
                    ad.setSlideIntervalTime(15 * 1000);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // The view is added only after rendering succeeds; removeAllViews
                            // first keeps a single banner per container if it renders again.
                            View adView = ad.getExpressAdView();
                            if (adView == null || adContainer == null) {
                                return;
                            }
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    });
                    // Choosing a dislike reason clears the container so the banner disappears.
                    ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            adContainer.removeAllViews();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onShow() {
                        }
                    });
                    // Rendering results arrive through onRenderSuccess or onRenderFail above.
                    ad.render();
                }
            }
        );
    }
}
