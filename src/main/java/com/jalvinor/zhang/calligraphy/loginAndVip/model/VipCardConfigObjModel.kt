/*
 * VIP card config holding an optional image URL.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class VipCardConfigObjModel {
    var imageUrl: String? = null
}
