/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not the real one.
 * A loaded banner (express) ad. The stand-in never loads one, so no instance is ever made.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public abstract class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd() {
    }

    /** Carousel interval in ms. */
    public abstract void setSlideIntervalTime(int intervalTime);

    public abstract void setExpressInteractionListener(ExpressAdInteractionListener listener);

    public abstract void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    public abstract View getExpressAdView();

    public abstract void render();
}
