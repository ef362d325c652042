package com.calreren.sdk.util

/**
 * Receives each value a DataSource2 publishes to it. An observer of a wider type (Observer<Any>)
 * can observe a narrower source.
 */
fun interface Observer<in DataT> {
    fun observe(data: DataT)
}
