package com.jalvinor.zhang.calligraphy.util

import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.entity.SwitchSetModel
import rxhttp.wrapper.param.RxHttp

/**
 * Switch values from the server, and the VIP refresh run before each VIP-gated action. The gate
 * itself (AdManager.showInterstitial) checks the user's VIP state whatever the switches say.
 */
object SwitchConfig {
    /**
     * if_need_vip: whether paid content asks for VIP.
     */
    @JvmStatic
    var needVip = true
        private set

    @JvmStatic
    var payReferer = ""
        private set

    /**
     * Reads the switch values for this channel. A failure keeps the defaults.
     */
    @JvmStatic
    fun loadSwitchValues() {
        RxHttp.postForm("api/querySwitch")
            .add("appid", "YOUR_APP_ID")
            .add("channel", App.getInstance().getString(R.string.app_channel))
            .asClass(SwitchSetModel::class.java)
            .subscribe({
                if (it.code == 200) {
                    needVip = it.data.if_need_vip
                    payReferer = it.data.payReferer
                }
            }, { it.printStackTrace() })
    }

    /**
     * Reads the signed-in user again from the server (UserSession.restoreUser with refresh), so a
     * membership bought or lapsed elsewhere shows; the answer posts UserEvent.
     */
    @JvmStatic
    fun checkUserVip() {
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().restoreUser(true)
        }
    }
}
