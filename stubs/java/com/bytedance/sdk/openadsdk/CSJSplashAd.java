/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not the real one.
 * A loaded splash ad. The stand-in never loads one, so no instance is ever made.
 */
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public abstract class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd() {
    }

    public abstract void showSplashView(ViewGroup container);

    public abstract void setSplashAdListener(SplashAdListener listener);
}
