/*
 * Mutable settings pair; if_need_vip defaults false, payReferer defaults empty.
 */
package com.jalvinor.zhang.calligraphy.entity

class SwitchSetData {
  var if_need_vip = false
  var payReferer = ""
 }
