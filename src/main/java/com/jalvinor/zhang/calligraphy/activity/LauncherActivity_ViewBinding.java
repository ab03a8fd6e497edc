/*
 * Binds LauncherActivity's splash container field from its layout, as the BindView annotation
 * there asks.
 */
package com.jalvinor.zhang.calligraphy.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvinor.zhang.calligraphy.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        // findRequiredViewAsType fails when splash_container is missing or is not a FrameLayout,
        // so the layout must keep that id and type.
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    /**
     * Does nothing, so the bound field keeps its view after unbinding.
     */
    @Override
    @CallSuper
    public void unbind() {}
}
