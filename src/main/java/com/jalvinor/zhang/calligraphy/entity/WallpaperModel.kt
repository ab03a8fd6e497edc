/*
 * Mutable record of one wallpaper's url, resolution and six fixed-size image strings, all
 * defaulting empty.
 */
package com.jalvinor.zhang.calligraphy.entity

/**
 * 壁纸数据模型
 */
class WallpaperModel {
  var url: String = ""
  var resolution: String = ""
  var img1600x900: String = ""
  var img1440x900: String = ""
  var img1366x768: String = ""
  var img1280x800: String = ""
  var img1280x1024: String = ""
  var img1024x768: String = ""
}
