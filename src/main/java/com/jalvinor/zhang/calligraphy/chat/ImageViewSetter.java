/*
 * Runnable posted by BitmapTarget that sets the loaded bitmap on the target's image view when the
 * view's thread runs it.
 */
package com.jalvinor.zhang.calligraphy.chat;

import android.graphics.Bitmap;

class ImageViewSetter implements Runnable {

    final Bitmap bitmap;
    final BitmapTarget target;

    ImageViewSetter(BitmapTarget glideViewTarget, Bitmap bitmap) {
        this.target = glideViewTarget;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.target.view.setImageBitmap(this.bitmap);
    }
}
