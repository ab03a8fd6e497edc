/*
 * Implements the chat SDK's image-loading interface with Glide, always loading against the
 * application context taken from the SDK at construction. loadImage has three paths: with
 * cacheFile it downloads the image to a file on a new thread and reports the file to the listener;
 * with fitFixedAspectRatio it loads a GIF straight into the view; otherwise it decodes a bitmap
 * and hands it to BitmapTarget, which fills the view and notifies the listener. loadVideoImage
 * shows one frame of a video, and clear cancels the view's request.
 */
package com.jalvinor.zhang.calligraphy.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.m7.imkfsdk.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;

public class GlideImageLoader implements IMoorImageLoader {

    private final Context appContext;

    public GlideImageLoader() {
        appContext = YKFUtils.getInstance().getApplication();
    }

    @Override
    public void clear(ImageView img) {
        // Clearing through Glide cancels any pending load tied to this view.
        Glide.with(appContext).clear(img);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(final boolean fitFixedAspectRatio, final boolean cacheFile, final String url, final ImageView img, int width, int height,
                          float densityRatio, final Drawable loadingDrawable, Drawable failDrawable, final IMoorImageLoaderListener listener) {
        // Without an application context no request can be built, so the call does nothing.
        if (appContext == null) {
            return;
        }

        if (cacheFile) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // submit() returns a future, and get() below blocks this worker thread until
                    // the file is ready; the listener is therefore called off the main thread.
                    FutureTarget<File> futureTarget = Glide.with(appContext).asFile().load(url).error(R.drawable.ykfsdk_image_download_fail_icon).submit();
                    try {
                        File file = futureTarget.get();
                        if (listener != null) {
                            listener.onResourceReady(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onLoadFailed(failDrawable);
                        }
                    }
                }
            }).start();

            return;
        }

        RequestOptions options = new RequestOptions().dontAnimate().centerCrop();

        if (loadingDrawable != null) {
            options.placeholder(loadingDrawable);
        } else {
            options.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
        }

        if (failDrawable != null) {
            options.error(failDrawable);
        } else {
            options.error(R.drawable.ykfsdk_image_download_fail_icon);
        }

        // A positive value becomes the corner radius in dp, converted to pixels.
        if (densityRatio > 0) {
            //圆角 图片
            options.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(densityRatio))));
        }

        if (fitFixedAspectRatio) {
            // Only the original source data is disk-cached for GIFs; the listener is not notified
            // on this path.
            options.diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(appContext).asGif().load(url).apply(options).into(img);
        } else {
            options.dontAnimate();
            // The size is overridden only when both sides are given; for example, 200 by 0 keeps
            // Glide's own sizing.
            if (width != 0 && height != 0) {
                options.override(width, height);
            }
            Glide.with(appContext).asBitmap().load(url).apply(options).into(new BitmapTarget(this, img, listener));
        }

    }

    @Override
    public void loadVideoImage(String url, ImageView img, int width, int height, int frameTime, float densityRatio, IMoorImageLoaderListener listener) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg).error(R.drawable.ykfsdk_image_download_fail_icon).centerCrop();
        Glide.with(appContext).load(url).frame(frameTime).apply(options).into(img);
    }

}
