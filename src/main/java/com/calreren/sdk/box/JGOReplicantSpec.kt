/*
 * Pairs an index with untyped, nullable data, passed into box parameters.
 */
package com.calreren.sdk.box

data class JGOReplicantSpec(
    val index: Int,

    val data: Any?
)
