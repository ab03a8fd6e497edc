/*
 * Stand-in for the China Unicom authentication SDK's SDKManager (com.sdk.Unicorn, bundled with
 * the NetEase one-click login SDK), not the real one. The one-click stand-in opens no operator
 * connection (it asks the stub server per request), so releaseConnect has nothing to release.
 */
package com.sdk.Unicorn.base.module.manager;

import android.content.Context;

public final class SDKManager {
    private SDKManager() {
    }

    /** Releases the operator network connection used for one-click login. */
    public static void releaseConnect(Context context) {
    }
}
