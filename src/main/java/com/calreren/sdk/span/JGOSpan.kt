/*
 * Starts a document upload and records its progress per file URI in `uploadStatusInteractor`. The
 * request is first checked synchronously, and each missing or invalid input sets ERROR with a
 * reason before returning. Once the checks pass, the status becomes STARTED and the rest runs in
 * the background. There the file is read, its contents are base64-encoded into the request's
 * `payload` map along with the type and extension, and the body is POSTed as JSON. A
 * `transactionStatus` of 1 in the response yields SUCCESS; anything else, or any thrown error,
 * yields ERROR.
 */
package com.calreren.sdk.span

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOUploadStatus
import com.calreren.sdk.infra.JGOUploadStatusInteractor
import com.calreren.sdk.infra.ResourceLoader
import com.calreren.sdk.network.JGOHttp
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.UrlUtils
import com.calreren.sdk.util.ValueConversions
import kotlinx.serialization.json.JsonObject
import kotlinx.coroutines.launch
import com.calreren.sdk.util.Base64Codec as Base64
import com.calreren.sdk.util.toJsonObject
import com.calreren.sdk.util.toPlainMap

public class JGOSpan(
    variableRepository: JGOVariableRepository,
    public val logger: JGOLogger,
    public val base64: Base64,
    public val typeConverter: TypeConverter,
    public val executor: JGOExecutor,
    public val fileSystem: ResourceLoader,
    public val http: JGOHttp
) {
    /**
     * Exposes the current status of upload processes, keyed by the file URI of the document.
     */
    public val uploadStatusInteractor = JGOUploadStatusInteractor(variableRepository, logger)

    public fun beginUpload(documentType: Int?, fileUri: String?, uploadParams: Map<*, *>?) {
        // With no URI there is no key to record a status under, so the problem is only logged.
        if (fileUri == null || fileUri.isBlank()) {
            logger.info("JGOSpan", null) { "File URI is required" }
            return
        }
        if (documentType == null) {
            uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "Document type is required")
            return
        }
        if (uploadParams == null) {
            uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "Upload Params required")
            return
        }
        // The endpoint is whatever sits under "spanURL", turned into a string; only a missing key
        // or a null value fails here.
        val endpointUrl = uploadParams["spanURL"]?.toString()
        if (endpointUrl == null) {
            uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "Missing endpoint UrL")
            return
        }
        // A `JsonObject` is itself a `Map`, so it is checked first and flattened with
        // `toPlainMap`; any other map goes through the type converter.
        val uploadBody = if (uploadParams is JsonObject) {
            uploadParams.toPlainMap()
        } else {
            typeConverter.toMap(uploadParams)
        }
        if (uploadBody == null) {
            uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "Upload Params missing/invalid")
            return
        }
        // A mutable copy is made so that the background task can replace "payload" without writing
        // into the caller's map.
        val body = uploadBody.toMutableMap()
        logger.info("JGOSpan", null) { "Uploading $fileUri to $endpointUrl" }
        // STARTED is set before the launch. Every path inside the coroutine then ends by setting
        // either ERROR or SUCCESS.
        uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.STARTED, null)

        executor.backgroundScope.launch {
            // Any throwable while reading ends the upload with ERROR, and nothing is sent.
            val (filePath, contents) = try {
                readFileContents(fileUri, fileSystem, base64)
            } catch (e: Throwable) {
                logger.debug("JGOSpan", null) { "Error reading $fileUri" }
                uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "Could not read file contents")
                return@launch
            }

            // The "payload" entry is checked only here, after the file has been read; if it is
            // missing or not a map, the upload ends with ERROR.
            val payload = (body["payload"] as? Map<*, *>)?.toMutableMap() ?: run {
                uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "Upload Params missing/invalid")
                return@launch
            }
            payload["DocumentBinary"] = base64.encode(contents)
            payload["DocumentImageType"] = documentType
            // When no extension can be taken from the file path, "jpg" is sent.
            payload["DocumentFileExtension"] = UrlUtils.fileExtension(filePath) ?: "jpg"
            body["payload"] = payload

            try {
                val response = http.makeRawJsonRequest(JGOHttp.Method.POST, endpointUrl, body.toJsonObject(), emptyMap())
                // Only a value that converts to the integer 1 counts as success, and a missing or
                // non-numeric status is reported as ERROR.
                val transactionStatus = ValueConversions.toIntOrNull(response.toPlainMap()["transactionStatus"])
                logger.debug("JGOSpan", null) { "Uploaded, transactionStatus: $transactionStatus" }
                if (transactionStatus == null || transactionStatus != 1) {
                    uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, "transactionStatus != 1")
                } else {
                    uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.SUCCESS, null)
                }
            } catch (e: Throwable) {
                // The stored reason is the exception's `toString()`, so callers see its class and
                // message.
                uploadStatusInteractor.setUploadStatus(fileUri, JGOUploadStatus.ERROR, e.toString())
                logger.debug("JGOSpan", e) { "Error uploading $fileUri: $e" }
            }
        }
    }

    public companion object {
    }
}
