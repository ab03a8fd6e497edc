/*
 * Receives a bitmap loaded by Glide, puts it into an image view and relays load start, success and
 * failure to the chat SDK's image listener. Either the view or the listener may be null; each is
 * used only when present.
 */
package com.jalvinor.zhang.calligraphy.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoaderListener;

class BitmapTarget extends SimpleTarget<Bitmap> {

    final ImageView view;
    final IMoorImageLoaderListener listener;

    BitmapTarget(GlideImageLoader glideImageLoader, ImageView view, IMoorImageLoaderListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (this.view != null) {
            // Posting hands the assignment to ImageViewSetter, which runs it from the view's
            // message queue instead of here.
            this.view.post(new ImageViewSetter(this, bitmap));
        }

        if (this.listener != null) {
            this.listener.onLoadComplete(bitmap);
        }
    }

    /**
     * Nothing to clear: the target keeps no reference to the bitmap after handing it on.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable error) {
        if (this.listener != null) {
            this.listener.onLoadFailed(error);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (this.listener != null) {
            this.listener.onLoadStarted(placeholder);
        }
    }
}
