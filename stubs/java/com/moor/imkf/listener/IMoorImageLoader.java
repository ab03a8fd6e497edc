/*
 * Stand-in for the 7moor customer-service chat SDK, not the real one.
 * IMoorImageLoader: the picture loader an app hands to the chat screens.
 */
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {
    /**
     * @param fitFixedAspectRatio load as GIF
     * @param cacheFile download to a file and answer onResourceReady(File) instead of showing it
     * @param densityRatio corner radius in dp (0: square corners)
     */
    void loadImage(boolean fitFixedAspectRatio, boolean cacheFile, String url, ImageView img, int width, int height,
                   float densityRatio, Drawable loadingDrawable, Drawable failDrawable, IMoorImageLoaderListener listener);

    /** @param frameTime time of the video frame to show, in microseconds */
    void loadVideoImage(String url, ImageView img, int width, int height, int frameTime, float densityRatio,
                        IMoorImageLoaderListener listener);

    void clear(ImageView img);
}
