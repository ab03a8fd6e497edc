package com.jalvinor.zhang.calligraphy.loginAndVip.wechatpay

/**
 * WeChat's answer to sns/userinfo. errcode is set only on failure.
 */
class WechatUserInfo {
    var errcode: String? = null
    var openid: String = ""
    var nickname: String = ""
}
