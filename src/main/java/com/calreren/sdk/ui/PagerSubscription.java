/*
 * Ties one listener to an OverlayStateHolder, so that cancel removes it from the holder's messages
 * and then refreshes the holder under the holder's lock.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.util.Cancellable;
import com.calreren.sdk.util.Lockable;

public final class PagerSubscription implements Cancellable {
    public final OverlayStateHolder.Companion.Message listener;
    public final OverlayStateHolder pager;

    @Override
    public final void cancel() {
        Lockable lock = pager.lock;
        OverlayStateHolder.Companion.Message message = listener;
        lock.lock();
        // Removal and refresh both run while the lock is held, and the finally block releases the
        // lock even if refresh throws.
        try {
            pager.messages.remove(message);
            pager.refresh();
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        } finally {
            lock.unlock();
        }
    }

    public PagerSubscription(OverlayStateHolder pager, OverlayStateHolder.Companion.Message listener) {
        this.pager = pager;
        this.listener = listener;
    }
}
