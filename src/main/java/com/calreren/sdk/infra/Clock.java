package com.calreren.sdk.infra;

/**
 * Supplies wall-clock milliseconds and a separate elapsed-realtime reading behind one interface.
 */
public interface Clock {
    long currentTimeMillis();

    long elapsedRealtime();
}
