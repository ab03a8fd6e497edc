/*
 * Response wrapping a policy page's URL and id; toString prints the code, message and object.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

/**
 * 协议信息类
 */
class PolicyInfoModel {
    var code = 0
    var msg: String = ""
    var obj = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
