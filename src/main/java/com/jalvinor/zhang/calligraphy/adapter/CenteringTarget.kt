/*
 * Glide target that puts a loaded wallpaper into an ImageView inside a HorizontalScrollView and
 * scrolls so the image's middle meets the screen's middle.
 */
package com.jalvinor.zhang.calligraphy.adapter

import android.graphics.drawable.Drawable
import android.widget.HorizontalScrollView
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 自定义CenteringTarget 来使图片居中
 */
class CenteringTarget(
    private val imageView: ImageView,
    private val scrollView: HorizontalScrollView,
    private val adapter: WallpaperPreviewAdapter
) : CustomTarget<Drawable>() {

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
        // Width is known only after layout, so the scroll is posted; e.g. image 2000 px, screen
        // 1080 px scrolls to (2000 - 1080) / 2 = 460.
        imageView.post {
            scrollView.scrollTo((imageView.width - QMUIDisplayHelper.getScreenWidth(adapter.context)).div(2), 0)
        }
    }
}
