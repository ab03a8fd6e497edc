/*
 * Shows a dialog that back press and outside touches cannot dismiss; its positive button takes the
 * given background and passes clicks to event through DebounceClickListener with a 200 ms window.
 */
package com.jalvinor.zhang.calligraphy.dialog

import android.app.Dialog
import android.content.Context
import androidx.annotation.DrawableRes
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.jalvinor.zhang.calligraphy.R

class VipExpireDialog : Dialog {
 
 constructor(context: Context, @DrawableRes background: Int,event: (Int) -> Unit): super(context, R.style.dialog) {
  setContentView(R.layout.dialog_vip_expire)
  setCancelable(false)
  setCanceledOnTouchOutside(false)
  findViewById<QMUIAlphaTextView>(R.id.tvPositive).setBackgroundResource(background)

  findViewById<QMUIAlphaTextView>(R.id.tvPositive).setOnClickListener(DebounceClickListener(findViewById(R.id.tvPositive), 200, event))
 }

}
