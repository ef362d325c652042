/*
 * Defines an exception that carries an error code and uses that code as its message unless another
 * is given.
 */
package com.calreren.sdk.integration

interface JGOAsyncActionStatusInteractor {
    open class ActionException(
        val errorCode: String,
        message: String = errorCode,
    ) : Exception(message)
}
