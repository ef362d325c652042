/*
 * Resolves three positional attributes and passes them to `beginUpload` on the context's span
 * parser. The attributes are the document type, the file URI and the upload parameters, which are
 * converted to a map first.
 */
package com.calreren.sdk.span

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.asString

class SpanUploadAction(private val params: ActionParams) : Action {

    public companion object {
    }

    override suspend fun execute(context: SdkContext) {

        // The attribute positions are fixed: 0 holds the document type, 1 the file URI and 2 the
        // upload parameters.
        val docType = params.resolveAttribute(0).asInt()
        val fileUri: String? = params.resolveAttribute(1).asString()
        val uploadParamsAttr = params.resolveAttribute(2)
            .getValue(JGONodeAttributeValueType.AnyType)

        // A missing attribute stays null, and `beginUpload` then records ERROR "Upload Params
        // required" for the URI.
        val uploadParams = if (uploadParamsAttr != null) {
            // Convert from whatever format to a map
            val typeConvert = context.typeConverter
            typeConvert.toMap(uploadParamsAttr)
        } else {
            null
        }

        context.spanParser.beginUpload(docType, fileUri, uploadParams)
    }
}
