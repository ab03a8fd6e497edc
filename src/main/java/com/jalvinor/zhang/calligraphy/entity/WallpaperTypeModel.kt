/*
 * Titled group of wallpapers; data starts as an empty mutable list.
 */
package com.jalvinor.zhang.calligraphy.entity

class WallpaperTypeModel {
  var title: String = ""
  var data: ArrayList<WallpaperModel> = arrayListOf()
}
