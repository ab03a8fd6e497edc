/*
 * Payload of a mobile login check, carrying only the phone number.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone: String = ""
}
