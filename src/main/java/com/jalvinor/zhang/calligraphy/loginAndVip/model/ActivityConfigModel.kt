/*
 * Holds a sale activity's configuration and derives the countdown length in milliseconds from
 * whichever duration field applies.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class ActivityConfigModel {
    var id: Long = 0

    /**
     * 活动id
     */
    var activeId: String = ""

    /**
     * 活动类型
     */
    var activeType = -1

    /**
     * 活动名称
     */
    var activeName: String = ""

    /**
     * 会员键值
     */
    var vipKey: String = ""

    /**
     * 产品id
     */
    var appid: String = ""

    /**
     * 应用
     */
    var appName: String = ""

    /**
     * 状态
     */
    var state = -1

    /**
     * 起始时间
     */
    var stTime: String = ""

    /**
     * 结束时间
     */
    var endTime: String = ""

    var oldPrice: String = ""

    var newPrice: String = ""

    /**
     * 活动文字
     */
    var saleBanner: String = ""

    var paperWork: String = ""

    /**
     * 创建时间
     */
    var createDate: String = ""

    /**
     * 更新时间
     */
    var updateDate: String = ""

    var remark: String = ""

    /**
     * 活动截止时间，毫秒数
     */
    var activityDeadline: Long = 0

    /**
     * 新用户入门活动持续时间
     */
    var newUserTime: Long = 0

    /**
     * 循环周期，单位分钟
     */
    var saleCycle: Long = 0

    var backgroundUrl: String? = null

    var imageUrl: String? = null

    /**
     * Prefers newUserTime when positive; otherwise converts saleCycle from minutes, e.g. saleCycle
     * 30 gives 30*60*1000 = 1,800,000.
     */
    fun getDownTimeMills(): Long {
        return if (newUserTime <= 0) {
            saleCycle * 60 * 1000
        } else {
            newUserTime
        }
    }

    fun getDownTimeMillsByType(): Long {
        // Type 1 uses newUserTime, type 2 the saleCycle minutes in milliseconds, and type 3 or any
        // other value uses activityDeadline.
        return when (activeType) {
            1 -> newUserTime
            2 -> saleCycle * 60 * 1000
            3 -> activityDeadline
            else -> activityDeadline
        }
    }

    /**
     * True only for types 2 and 3, whose countdown comes from saleCycle or activityDeadline.
     */
    val isNeedSaveStartTime: Boolean
        get() {
            return activeType == 2 || activeType == 3
        }
}
