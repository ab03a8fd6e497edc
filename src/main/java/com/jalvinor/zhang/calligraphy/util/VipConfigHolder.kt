package com.jalvinor.zhang.calligraphy.util

import com.jalvinor.zhang.calligraphy.loginAndVip.model.VipConfigModel

/**
 * The latest VIP price list read from the server (MineFragment), for the VIP screens to reuse.
 */
object VipConfigHolder {
    private var config: VipConfigModel? = null

    @JvmStatic
    fun setVipConfig(config: VipConfigModel) {
        this.config = config
    }

    /**
     * Null until a price list has been read.
     */
    @JvmStatic
    fun getVipConfig(): VipConfigModel? = config
}
