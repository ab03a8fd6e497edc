package com.jalvinor.zhang.calligraphy.loginAndVip.model

/**
 * Answer of the register and login calls: code 200 with the user in obj.
 */
class ApiModel {
    var code = 0
    var msg: String = ""
    var obj = User()
}
