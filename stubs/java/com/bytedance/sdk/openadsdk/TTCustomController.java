/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not the real one.
 * Privacy switches the app hands to the SDK (what device data the SDK may use).
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    /** May the SDK read the installed-app list. */
    public boolean alist() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
