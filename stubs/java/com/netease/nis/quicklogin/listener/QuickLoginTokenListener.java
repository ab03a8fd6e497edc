/*
 * Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin), not the real
 * one (QuickLogin says how it answers). This listener answers a one-click login (onePass).
 */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    /** @param accessCode operator access code, checked together with YDToken on the server */
    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    public abstract void onGetTokenError(String YDToken, String msg);

    /** The user left the one-click login page. */
    public void onCancelGetToken() {
    }
}
