/*
 * Interface that takes observers through subscribe, which returns no handle for cancelling.
 */
package com.calreren.sdk.util;

public interface Subscribable<ObserverT> {
    void subscribe(ObserverT observer);
}
