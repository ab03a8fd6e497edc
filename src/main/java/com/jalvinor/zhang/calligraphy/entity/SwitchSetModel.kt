/*
 * Response wrapper; data defaults to a new SwitchSetData, never starting null.
 */
package com.jalvinor.zhang.calligraphy.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()

}
