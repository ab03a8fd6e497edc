/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no HMS Core on this
 * machine: silent sign-in fails (no account authorised yet) and the sign-in page signs in this
 * device's one Huawei account at once, so the app's sign-in runs to its end.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
