/*
 * Response for the VIP card config; obj starts as an empty object.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class VipCardConfigModel {
    var code = 0
    var msg: String = ""
    var obj = VipCardConfigObjModel()
}
