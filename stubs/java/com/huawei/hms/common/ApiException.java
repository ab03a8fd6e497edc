/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no Huawei account or HMS
 * Core on this machine, so every sign-in fails with an ApiException and the app's error path runs.
 * ApiException: a failed HMS call with its status code (2001: no Huawei account signed in).
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
