/*
 * Supplies Ktor's EmptyContent, used for requests that send no body.
 */
package com.calreren.sdk.network

import io.ktor.client.utils.EmptyContent

internal object JGOHttpRequestEngine : () -> EmptyContent {
    override fun invoke(): EmptyContent {
        return EmptyContent
    }
}
