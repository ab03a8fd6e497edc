/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no Huawei account or HMS
 * Core on this machine, so every sign-in fails with an ApiException and the app's error path runs.
 * AuthAccount: a signed-in Huawei account (never produced by the stand-in).
 */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String displayName;
    private String openId;

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }
}
