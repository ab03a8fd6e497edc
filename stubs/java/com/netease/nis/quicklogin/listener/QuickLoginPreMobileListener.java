/*
 * Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin), not the real
 * one (QuickLogin says how it answers). This listener answers a number prefetch.
 */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener {
    /** @param mobileNumber the masked local number, e.g. 138****0000 */
    public abstract void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    public abstract void onGetMobileNumberError(String YDToken, String msg);
}
