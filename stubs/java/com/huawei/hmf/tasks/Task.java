/*
 * Stand-in for the Huawei account kit (HMS), not the real one. There is no HMS Core on this
 * machine: silent sign-in fails (no account authorised yet) and the sign-in page signs in this
 * device's one Huawei account at once, so the app's sign-in runs to its end.
 * Task: a finished asynchronous result (success with a value, or failure with an exception).
 */
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** The value of a successful task (null otherwise). */
    public abstract TResult getResult();

    /** The failure of an unsuccessful task (null otherwise). */
    public abstract Exception getException();

    /** Calls the listener (at once, the task being finished) if the task succeeded. */
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    /** Calls the listener (at once, the task being finished) if the task failed. */
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
