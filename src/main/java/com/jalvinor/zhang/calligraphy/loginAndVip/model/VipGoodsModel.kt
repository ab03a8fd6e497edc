package com.jalvinor.zhang.calligraphy.loginAndVip.model

/**
 * 会员商品. The z fields are the texts of the retention dialog.
 */
class VipGoodsModel {
    var id = 0

    /**
     * 会员名称
     */
    var accName: String = ""
    var vipType: String = ""

    /**
     * 现价
     */
    var productPrice: String = ""

    /**
     * 原价, empty when there is none
     */
    var productOriginalPrice: String = ""

    /**
     * 标签文案
     */
    var paperWork: String = ""
    var zPrice: String = ""
    var zPaperWork: String = ""
}
