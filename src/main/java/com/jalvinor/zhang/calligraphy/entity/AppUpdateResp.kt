/*
 * Response wrapper; obj defaults to a new AppUpdateModel, not null.
 */
package com.jalvinor.zhang.calligraphy.entity

class AppUpdateResp {
  var code: Int = 0
  var msg: String = ""
  var obj: AppUpdateModel = AppUpdateModel()
}
