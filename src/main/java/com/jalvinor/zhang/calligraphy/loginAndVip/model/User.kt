package com.jalvinor.zhang.calligraphy.loginAndVip.model

/**
 * 用户信息. password holds the md5 password (set by the app after login), so the user can be
 * read again from the server. isVip is 1 while vipExpireTime (ms) lies ahead.
 */
class User {
    var id: String = ""
    var username: String = ""
    var nickName: String = ""

    /**
     * 1-账号登陆，2-微信登陆，3-qq登陆，4-华为登陆，5-手机登陆，6-验证码登陆
     */
    var loginType: String = ""
    var password: String = ""
    var isVip = 0
    var vipExpireTime: Long = 0
}
