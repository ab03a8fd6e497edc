/*
 * Wraps the ad SDK's one-time init and start. initSdk builds the config from AdConfig's app id and
 * the stored personal-ads choice, records whether init succeeded in initialized, then starts the
 * SDK and tells the callback either at once, when the SDK is already ready, or when start
 * finishes. isSdkReady needs both the local flag and the SDK's state, and setPersonalAds stores
 * the user's choice and pushes it to the running SDK.
 */
package com.jalvinor.zhang.calligraphy.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdk {
    /**
     * Set only from TTAdSdk.init's result; while it is false, each initSdk call tries init again.
     */
    private static boolean initialized;

    private static TTAdConfig buildConfig() {
        // All four custom-controller hooks return false, so the SDK is denied phone state, the
        // Android ID and external storage writes, and alist returns false as well.
        return new TTAdConfig.Builder()
            .appId(AdConfig.getAppId())
            .directDownloadNetworkType()
            .data(buildPersonalAdsData(isPersonalAdsEnabled()))
            .allowShowNotify(true)
            .debug(false)
            .supportMultiProcess(false)
            .customController(new TTCustomController() {
                @Override
                public boolean alist() {
                    return false;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return false;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return false;
                }
            })
            .build();
    }

    private static void initSdkInternal(final TTAdSdk.Callback callback) {
        if (!initialized) {
            // The app id is read here, so AdConfig.setAppId must run before the first successful
            // init; later calls keep that first config.
            initialized = TTAdSdk.init(App.getInstance(), buildConfig());
        }
        startSdk(callback);
    }

    private static void startSdk(final TTAdSdk.Callback callback) {
        // An SDK that is already ready reports success synchronously on the caller's thread.
        if (TTAdSdk.isSdkReady()) {
            if (callback != null) {
                callback.success();
            }
        } else {
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (callback != null) {
                        callback.success();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    if (callback != null) {
                        callback.fail(code, msg);
                    }
                }
            });
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * For true this yields a JSON array with one object whose name is personal_ads_type and whose
     * value is the string 1, for false the value 0; a JSON error returns an empty string.
     */
    private static String buildPersonalAdsData(boolean enabled) {
        try {
            JSONArray data = new JSONArray();
            JSONObject personalAdsValue = new JSONObject();
            personalAdsValue.put("name", "personal_ads_type");
            personalAdsValue.put("value", enabled ? "1" : "0");
            data.put(personalAdsValue);
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads isOpen from the ADNotice preferences with true as the default, so personal ads stay on
     * until setPersonalAds(false) is called.
     */
    public static boolean isPersonalAdsEnabled() {
        return App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
            .getBoolean("isOpen", true);
    }

    public static void initSdk(TTAdSdk.Callback callback) {
        initSdkInternal(callback);
    }

    public static boolean isSdkReady() {
        return initialized && TTAdSdk.isSdkReady();
    }

    /**
     * True for the three channel names listed, returned as a boxed Boolean.
     */
    public static Boolean isRestrictedChannel() {
        String channel = App.getInstance().getString(R.string.app_channel);
        return "vivo".equals(channel) || "xiaomi".equals(channel) || "baidu".equals(channel);
    }

    /**
     * The choice is stored for later inits, and updateAdConfig passes the same data to the running
     * SDK.
     */
    public static void setPersonalAds(boolean enabled) {
        App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("isOpen", enabled)
            .apply();

        TTAdSdk.updateAdConfig(
            new TTAdConfig.Builder()
                .data(buildPersonalAdsData(enabled))
                .build()
        );
    }
}
