package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import com.jalvinor.zhang.calligraphy.R

/**
 * The VIP promo card: a dialog showing the promo image. Tapping the image closes it and calls
 * the listener; tapping outside or back only closes it.
 */
object VipDialogs {

    interface VipDialogListener {
        fun onVipCenterClick()
    }

    @JvmStatic
    fun show(context: Context, drawable: Drawable, listener: VipDialogListener) {
        val dialog = Dialog(context, R.style.dialog)
        val image = LayoutInflater.from(context).inflate(R.layout.dialog_vip_card, null) as ImageView
        image.setImageDrawable(drawable)
        image.setOnClickListener {
            dialog.dismiss()
            listener.onVipCenterClick()
        }
        dialog.setContentView(image)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
}
