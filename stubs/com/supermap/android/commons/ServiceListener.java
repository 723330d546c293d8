package com.supermap.android.commons;

import java.util.concurrent.CountDownLatch;

/**
 * Part of the SuperMap stand-in: what each service's event listener shares. The service's worker
 * thread reports once; waitUntilProcessed returns after that report.
 */
public abstract class ServiceListener {
    private final CountDownLatch processed = new CountDownLatch(1);

    public void waitUntilProcessed() throws InterruptedException {
        processed.await();
    }

    /** Hands the result to the listener's own callback. */
    protected abstract void statusChanged(Object result, EventStatus status);

    void report(Object result, EventStatus status) {
        try {
            statusChanged(result, status);
        } finally {
            processed.countDown();
        }
    }
}
