/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no HMS Core on this
 * machine: silent sign-in fails (no account authorised yet) and the sign-in page signs in this
 * device's one Huawei account at once, so the app's sign-in runs to its end.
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
