/*
 * Mutable update record; strings default empty, isRenew defaults to 1.
 */
package com.jalvinor.zhang.calligraphy.entity

class AppUpdateModel {
  var appName: String = ""
  var apkUrl: String = ""
  var renewContent: String = ""
  var versionName: String = ""
  var isRenew = 1
}
