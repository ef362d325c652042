/*
 * Abstract source that returns a Cancellable to each Observer that subscribes.
 */
package com.calreren.sdk.util;

public abstract class DataSource2<DataT> {
    public abstract Cancellable subscribe(Observer<DataT> observer);
}
