package com.jalvinor.zhang.calligraphy.dialog

import android.view.View
import android.widget.Checkable
import com.jalvinor.zhang.calligraphy.util.click.ViewClickTimeStore

/**
 * 防止连续点击
 *
 * @constructor
 *
 * @param targetView View
 * @param interval Long
 * @param onEvent Function1<Int, Unit>
 */
class DebounceClickListener(
    private val targetView: View,
    private val interval: Long,
    private val onEvent: (Int) -> Unit
) :

    View.OnClickListener {
    override fun onClick(view: View) {

      // A click exactly interval ms after the last handled one is dropped. With 200, last at 1000:
      // 1200 is ignored and 1201 runs. Checkable views bypass the check.
      val currentTimeMillis = System.currentTimeMillis()
      val lastClickTime = ViewClickTimeStore.getLastClickTime(targetView)
      //超过间隔时间或可勾选控件时才处理
      if (currentTimeMillis - lastClickTime > interval || targetView is Checkable) {
        //存储下最后处理的时间
        ViewClickTimeStore.setLastClickTime(targetView, currentTimeMillis)
        //处理过后执行lambda函数
        // The callback always receives 1.
        onEvent.invoke(1)


      }
    }
  }
