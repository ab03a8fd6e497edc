/*
 * Response holding an activity config and coupons; the coupon list has a private setter.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class VipActivityModel {
    var code = 0
    var msg: String = ""
    var obj: ActivityConfigModel? = null
    var couponList: List<CouponModel>? = null
        private set
}
