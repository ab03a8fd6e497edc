/*
 * Result of a mobile login attempt: prefetch flag, message, token and number.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class MobileLoginModel {
    var isPrefetchResult = false
    var msg: String = ""
    var token: String = ""
    var mobile: String = ""
}
