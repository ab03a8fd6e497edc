/*
 * Response body for a code-based login: status code, messages and payload string.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class CodeLoginModel {
    var code = 0
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
