package com.calreren.sdk.network

import com.appmattus.certificatetransparency.datasource.DataSource

/**
 * Chains two log-list sources: a read tries this one first and falls back to [other], storing what
 * [other] returns here; a write goes to both.
 */
internal fun <T : Any> DataSource<T>.compose(other: DataSource<T>): DataSource<T> {
    val first = this
    return object : DataSource<T> {
        override suspend fun get(): T? = first.get() ?: other.get()?.also { first.set(it) }

        override suspend fun set(value: T) {
            first.set(value)
            other.set(value)
        }
    }
}

/** Maps what this source reads through [transform]; the mapped source can't be written to. */
internal fun <T : Any, R : Any> DataSource<T>.oneWayTransform(transform: (T) -> R): DataSource<R> {
    val source = this
    return object : DataSource<R> {
        override suspend fun get(): R? = source.get()?.let(transform)

        override suspend fun set(value: R) = Unit
    }
}
