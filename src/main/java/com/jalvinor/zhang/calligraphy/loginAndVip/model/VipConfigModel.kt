package com.jalvinor.zhang.calligraphy.loginAndVip.model

/**
 * 会员价格列表: the goods in obj, in the order the server gives.
 */
class VipConfigModel {
    var code = 0
    var msg: String = ""
    var obj: List<VipGoodsModel> = ArrayList()
}
