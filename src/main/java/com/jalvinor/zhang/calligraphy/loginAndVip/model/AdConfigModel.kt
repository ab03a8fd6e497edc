package com.jalvinor.zhang.calligraphy.loginAndVip.model

/**
 * 广告配置, read by LauncherActivity. A channel field equal to the app version turns ads off on
 * that channel.
 */
class AdConfigModel {
    var code = 0
    var msg: String = ""
    var status = 0
    var adAppId: String = ""
    var splashCodeId: String = ""
    var videoCodeId: String = ""
    var dialogCodeId: String = ""
    var bannerCodeId: String = ""
    var huawei: String = ""
    var oppo: String = ""
    var vivo: String = ""
    var xiaomi: String = ""
    var baidu: String = ""
    var honor: String = ""
    var three: String = ""
    var tencent: String = ""

    /**
     * 1 turns ads off everywhere
     */
    var closeAd = 0
    var vacationNormal = 0
    var adGeneralMode = 0

    /**
     * 1 turns the splash ad off
     */
    @get:JvmName("getIsShowSplashAd")
    var isShowSplashAd = 0
    var umengId: String? = null
}
