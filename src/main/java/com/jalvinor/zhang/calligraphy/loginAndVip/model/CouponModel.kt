/*
 * Coupon record stored through LitePal and parsed from JSON, with its countdown and VIP label
 * derived from its fields.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

import com.google.gson.annotations.SerializedName
import com.jalvinor.zhang.calligraphy.common.VipTypeNames

import org.litepal.crud.LitePalSupport

/**
 * 优惠券对象
 */
class CouponModel : LitePalSupport() {
    /**
     * JSON "id" fills couponId, and "tableId" fills this local id.
     */
    @SerializedName("tableId")
    var id: Long = 0

    /**
     * 优惠券id
     */
    @SerializedName("id")
    var couponId: Long = 0

    /**
     * 开始时间
     */
    var couponStartTime: Long = 0

    var notifiType = 0

    var retUrl: String = ""
    var retContent: String = ""

    var vipType: String = ""

    /**
     * 会员时间
     */
    var vipTimes: String? = null

    /**
     * 倒计时，单位分钟
     */
    var cDown: Long = 0

    var price: String = ""

    /**
     * Minutes to milliseconds, e.g. cDown 5 gives 300,000.
     */
    val downTimeMills: Long
        get() = cDown * 60 * 1000

    val vipLabel: String
        get() = VipTypeNames.getVipLableByValue(vipType)
}
