/*
 * Process-wide static ad settings: defaults here, replaced by LauncherActivity.fetchAdConfig and
 * read by AdSdk, AdManager and AdActivity.
 */
package com.jalvinor.zhang.calligraphy.ad;

import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.R;

public class AdConfig {
    public static int adMode = 1;

    private static String appId = "YOUR_PANGLE_APP_ID";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    private static String splashCodeId = "YOUR_SPLASH_CODE_ID";

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static void setSplashCodeId(String value) {
        splashCodeId = value;
    }

    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static void setBannerCodeId(String value) {
        bannerCodeId = value;
    }

    /**
     * adEnabled gates the server fetch and banner loading; adDisabled is the runtime switch, set
     * from the server reply, an SDK failure or an empty splash code id.
     */
    public static boolean adEnabled = true;
    public static boolean adDisabled;
    public static boolean showSplashAd = true;

    public static void setDialogCodeId(String value) {
    }

    public static void setVideoCodeId(String value) {
    }

    /**
     * Compares the app_channel resource with the literal exactly, so case matters.
     */
    public static boolean isHuawei() {
        return "huawei".equals(App.getInstance().getString(R.string.app_channel));
    }
}
