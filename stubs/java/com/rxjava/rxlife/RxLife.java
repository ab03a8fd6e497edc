/*
 * Stand-in for RxLife (com.rxjava.rxlife), not the real library: binds an Observable to a
 * LifecycleOwner, delivering on the main thread and disposing when the owner is destroyed.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

/**
 * Entry point: observable.to(RxLife.toMain(owner)).subscribe(...).
 */
public final class RxLife {
    private RxLife() {
    }

    /** Events reach the subscriber on the main thread; the subscription ends at ON_DESTROY. */
    public static <T> RxConverter<T> toMain(LifecycleOwner owner) {
        return new RxConverter<>(owner);
    }
}
