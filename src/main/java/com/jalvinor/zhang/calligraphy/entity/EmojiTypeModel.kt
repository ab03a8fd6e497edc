/*
 * Title and icon path pair; EmojiFragment fills one per asset folder.
 */
package com.jalvinor.zhang.calligraphy.entity

class EmojiTypeModel {
  var title: String = ""
  var icon: String = ""
}
