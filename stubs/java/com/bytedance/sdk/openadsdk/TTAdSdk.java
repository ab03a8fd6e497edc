/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not the real one.
 * init and start always succeed; the ad manager it hands out loads no ads (see TTAdNative), so
 * the app's own no-ad paths run.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static boolean ready;

    /** Answer of start(). */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    /** Records the config; always succeeds. */
    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return true;
    }

    /** Starts the SDK: answers success() at once (fail() if init was never called). */
    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(4000, "TTAdSdk.init was not called");
            return;
        }
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return TTAdManager.INSTANCE;
    }

    /** Applies new settings (the personal-ads data) to the running SDK. */
    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config != null && adConfig.data != null) {
            config.data = adConfig.data;
        }
    }
}
