/*
 * Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin), not the real
 * one. There is no SIM card or mobile operator on this machine, so one-click login is unavailable:
 * prefetchMobileNumber and onePass answer through the listener's error callback (on the main
 * thread), never with a number or token.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    /** Message of every answer: why one-click login can't run here. */
    public static final String UNAVAILABLE_MSG = "未检测到SIM卡或移动网络，无法使用本机号码一键登录";

    private static QuickLogin instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QuickLogin() {
    }

    /** The SDK instance for the given business id (set up once). */
    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    /** Fetches the masked local number: answers onGetMobileNumberError. */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        mainHandler.post(() -> listener.onGetMobileNumberError("", UNAVAILABLE_MSG));
    }

    /** Runs the one-click login page and gets the token: answers onGetTokenError. */
    public void onePass(QuickLoginTokenListener listener) {
        mainHandler.post(() -> listener.onGetTokenError("", UNAVAILABLE_MSG));
    }

    /** Closes the one-click login page (none is ever open here). */
    public void quitActivity() {
    }

    /** Drops the cached prefetch result (nothing is cached here). */
    public void clearScripCache(Context context) {
    }
}
