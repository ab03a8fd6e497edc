/*
 * Policy page URL and id; toString prints only the URL.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class PolicyInfoObjModel {
    var pageUrl: String = ""
    var id = 0

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
