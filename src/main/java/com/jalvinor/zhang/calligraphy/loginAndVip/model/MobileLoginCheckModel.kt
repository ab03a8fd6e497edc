/*
 * Response of a mobile login check: status code, message and phone data.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class MobileLoginCheckModel {
    var code = 0
    var msg: String = ""
    var data = MobileLoginCheckDataModel()

}
