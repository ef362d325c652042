/*
 * Holds nullable Acuant credentials, a subscription id and seven named service endpoint strings
 * together in one data class.
 */
package com.calreren.sdk.integration.acuant

public data class JGOAcuantConfig(
    val username: String?,
    val password: String?,
    val subscriptionId: String?,
    val frmEndpoint: String?,
    val mediscanEndpoint: String?,
    val assureIdEndpoint: String?,
    val passiveLivenessEndpoint: String?,
    val acasEndpoint: String?,
    val ozoneEndpoint: String?
)
