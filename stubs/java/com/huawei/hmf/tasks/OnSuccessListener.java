/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no Huawei account or HMS
 * Core on this machine, so every sign-in fails with an ApiException and the app's error path runs.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
