/*
 * Lets observers subscribe to sources of app lifecycle listeners. Subscribe passes the observer
 * straight to the public observers subject and returns the Cancellable that subject gives back.
 * Items reach observers only when something publishes through that subject.
 */
package com.calreren.sdk.infra;

import com.calreren.sdk.api.JGOAppCycleListener;
import com.calreren.sdk.util.Cancellable;
import com.calreren.sdk.util.DataSource2;
import com.calreren.sdk.util.ObservableSubject;
import com.calreren.sdk.util.Observer;
import com.calreren.sdk.util.Subscribable;

public final class AppCycleObservable extends DataSource2<Subscribable<JGOAppCycleListener>> {
    public final ObservableSubject<Subscribable<JGOAppCycleListener>> observers = new ObservableSubject<Subscribable<JGOAppCycleListener>>();

    @Override
    public final Cancellable subscribe(Observer<Subscribable<JGOAppCycleListener>> observer) {
        return observers.subscribe(observer);
    }
}
