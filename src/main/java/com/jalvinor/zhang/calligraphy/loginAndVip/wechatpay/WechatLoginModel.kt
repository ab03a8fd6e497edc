package com.jalvinor.zhang.calligraphy.loginAndVip.wechatpay

/**
 * WeChat's answer to the code-for-token call (sns/oauth2/access_token).
 */
class WechatLoginModel {
    var access_token: String = ""
    var openid: String = ""
}
