/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no Huawei account or HMS
 * Core on this machine, so every sign-in fails with an ApiException and the app's error path runs.
 * AccountAuthParams: what the sign-in asks for (the stand-in has only the default).
 */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();

    AccountAuthParams() {
    }
}
