/*
 * Stand-in for the 7moor customer-service chat SDK, not the real one.
 * RequestUrl: which 7moor server cluster the SDK talks to (recorded only).
 */
package com.moor.imkf.requesturl;

public class RequestUrl {
    /** The Tencent Cloud cluster. */
    public static final int TENCENT_REQUEST = 1;

    private static int requestBasic;

    private RequestUrl() {
    }

    public static void setRequestBasic(int basic) {
        requestBasic = basic;
    }
}
