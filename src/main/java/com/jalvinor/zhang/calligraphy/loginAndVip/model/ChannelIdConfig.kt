/*
 * Looks up a numeric channel id for the channel name held in an app string resource.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

import com.jalvinor.zhang.calligraphy.App

object ChannelIdConfig {
    private val values: HashMap<String, Int>

    init {
        values = HashMap()
        values["huawei"] = 8
        values["vivo"] = 9
        values["xiaomi"] = 11
        values["oppo"] = 12
        values["tecent"] = 13
        values["wandoujia"] = 14
        values["three"] = 15
        values["baidu"] = 16
        values["meizu"] = 17
        values["honor"] = 21
    }

    @JvmStatic
    val value: Int?
        get() = values[App.getInstance().getString(2131755082)]
}
