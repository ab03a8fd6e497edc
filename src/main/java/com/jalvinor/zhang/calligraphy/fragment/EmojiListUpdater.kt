/*
 * Runnable posted to the UI thread that hands the loaded folder tiles and then the combined emoji
 * path list to their two adapters.
 */
package com.jalvinor.zhang.calligraphy.fragment

import com.jalvinor.zhang.calligraphy.adapter.EmojiAdapter
import com.jalvinor.zhang.calligraphy.adapter.EmojiTypeAdatper
import com.jalvinor.zhang.calligraphy.entity.EmojiTypeModel

class EmojiListUpdater(
    private val typeAdapter: EmojiTypeAdatper,
    private val typeList: ArrayList<EmojiTypeModel>,
    private val emojiAdapter: EmojiAdapter,
    private val emojiList: ArrayList<String>
) : Runnable {
  override fun run() {
    typeAdapter.setList(typeList)
    emojiAdapter.setList(emojiList)
  }
}
