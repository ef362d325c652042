/*
 * Tracks upload status per file URI and mirrors the full set into an object variable named
 * span_document_uploads. Each setUploadStatus call updates the in-memory status and error maps,
 * then rebuilds and publishes the whole map, for example {uri: {status: ..., error: ...}}.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.monitor.Variable

class JGOUploadStatusInteractor(variableRepository: JGOVariableRepository, private val logger: JGOLogger) {

    private val tag = "JGOSpan"

    private val statuses = mutableMapOf<String, JGOUploadStatus>()
    private val errors = mutableMapOf<String, String?>()

    private val uploadStatusVariable: Variable<*> = variableRepository
        .createInstanceVariable(
            name = "span_document_uploads",
            valueType = JGOVariableValueType.ObjectType,
            value = mapOf<String, Any>()
        )

    fun setUploadStatus(fileUri: String, status: JGOUploadStatus, error: String?) {
        logger.debug(tag) { "Setting status ${status.jsonValue} for uri $fileUri" }

        if (!error.isNullOrBlank()) {
            logger.warn(tag) { "Error: $error" }
        }

        statuses[fileUri] = status
        // A null error overwrites any earlier one, so the "error" entry disappears after a later
        // call passes null.
        errors[fileUri] = error

        uploadStatusVariable.setValue(
            statuses.mapValues {
                buildMap {
                    put("status", it.value.jsonValue)
                    // A blank but non-null error is still included here, although it is not logged
                    // as a warning.
                    errors[it.key]?.let { error -> put("error", error) }
                }
            },
            notify = true,
            updateTimestamp = true
        )
    }
}
