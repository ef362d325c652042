/*
 * Turns JSON text into SDK models and plain Kotlin collections, and maps back into JSON text. The
 * companion holds one shared Json configuration whose serializers module picks a box model
 * serializer from each box's type string. Static helpers parse variables models and generic
 * elements, and encode maps. Instance methods parse arrays and objects into plain lists and maps,
 * sending failures to the injected logger instead of throwing. The module must be built before
 * json, and json before JSON_PRETTY, because each reads the one before it.
 */
package com.calreren.sdk.parsers

import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.network.models.JGOActionBoxModel
import com.calreren.sdk.network.models.JGOAnnulusBoxModel
import com.calreren.sdk.network.models.JGOBarcodeBoxModel
import com.calreren.sdk.network.models.JGOFlexBoxModel
import com.calreren.sdk.network.models.JGOFormFieldBoxModel
import com.calreren.sdk.network.models.JGOGradientBoxModel
import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.network.models.JGOIncludeBoxModel
import com.calreren.sdk.network.models.JGOLayoutBoxModel
import com.calreren.sdk.network.models.JGOLoadingBoxModel
import com.calreren.sdk.network.models.JGOPDFBoxModel
import com.calreren.sdk.network.models.JGOPagerBoxModel
import com.calreren.sdk.network.models.JGORadialGradientBoxModel
import com.calreren.sdk.network.models.JGOReplicatorBoxModel
import com.calreren.sdk.network.models.JGOSignatureBoxModel
import com.calreren.sdk.network.models.JGOSliderBoxModel
import com.calreren.sdk.network.models.JGOSubmitBoxModel
import com.calreren.sdk.network.models.JGOSwipeBoxModel
import com.calreren.sdk.network.models.JGOSwitchBoxModel
import com.calreren.sdk.network.models.JGOTextBoxModel
import com.calreren.sdk.network.models.JGOTextFieldBoxModel
import com.calreren.sdk.network.models.JGOTimerBoxModel
import com.calreren.sdk.network.models.JGOVariablesModel
import com.calreren.sdk.network.models.JGOVideoBoxModel
import com.calreren.sdk.network.models.JGOWebviewBoxModel
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import com.calreren.sdk.util.toJsonObject
import com.calreren.sdk.util.toPlainList
import com.calreren.sdk.util.toPlainMap
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

@OptIn(ExperimentalSerializationApi::class)
class JGOJsonSerialization(private val logger: JGOLogger) {
    companion object {
        /**
         * Null or blank input gives null, but decode errors are not caught here, so malformed JSON
         * throws to the caller.
         */
        fun parseVariablesModel(json: String?): JGOVariablesModel? {
            if (json.isNullOrBlank()) {
                return null
            }

            return JGOJsonSerialization.json.decodeFromString(JGOVariablesModel.serializer(), json)
        }

        fun toJsonString(map: Map<String, Any?>): String {
            // The map is first converted to a JsonObject with toJsonObject, then written with the
            // compact json configuration, not the pretty one.
            return JGOJsonSerialization.json.encodeToString(JsonObject.serializer(), map.toJsonObject())
        }

        fun parseJsonElement(json: String?): JsonElement? {
            if (json.isNullOrBlank()) {
                return null
            }

            // kotlinx SerializationException extends IllegalArgumentException, so malformed JSON
            // returns null silently here, with nothing logged.
            return try {
                JGOJsonSerialization.json.decodeFromString(JsonElement.serializer(), json)
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        /**
         * Must stay declared above json: companion properties initialise in order, and
         * json reads module when it is built.
         */
        val module = SerializersModule {
            // No subclasses are registered, so every box model is decoded through this default
            // provider from its type string.
            polymorphic(JGOAbstractBoxModel::class) {
                // Box models are resolved from their type string
                default { typeString ->
                    val type = JGOBoxType.fromJsonValue(typeString)
                    // Several types share one model: BOX and NON_SCROLLING_BOX both decode as a
                    // layout box, TEXTAREA and TEXTFIELD as a text field, and PULL, SHAKE and
                    // HW_BTN as an action box.
                    when (type) {
                        JGOBoxType.BOX -> JGOLayoutBoxModel.serializer()
                        JGOBoxType.NON_SCROLLING_BOX -> JGOLayoutBoxModel.serializer()
                        JGOBoxType.FLEX -> JGOFlexBoxModel.serializer()
                        JGOBoxType.NON_SCROLLING_FLEX -> JGOFlexBoxModel.serializer()
                        JGOBoxType.TEXT -> JGOTextBoxModel.serializer()
                        JGOBoxType.BARCODE -> JGOBarcodeBoxModel.serializer()
                        JGOBoxType.TIMER -> JGOTimerBoxModel.serializer()
                        JGOBoxType.INCLUDE -> JGOIncludeBoxModel.serializer()
                        JGOBoxType.REPLICATOR, JGOBoxType.NON_SCROLLING_REPLICATOR -> {
                            JGOReplicatorBoxModel.serializer()
                        }
                        JGOBoxType.IMAGE -> JGOImageBoxModel.serializer()
                        JGOBoxType.HIDDENFIELD -> JGOFormFieldBoxModel.serializer()
                        JGOBoxType.TEXTAREA -> JGOTextFieldBoxModel.serializer()
                        JGOBoxType.PAGER -> JGOPagerBoxModel.serializer()
                        JGOBoxType.WEBVIEW -> JGOWebviewBoxModel.serializer()
                        JGOBoxType.GRADIENT -> JGOGradientBoxModel.serializer()
                        JGOBoxType.RADIAL_GRADIENT -> JGORadialGradientBoxModel.serializer()
                        JGOBoxType.ANNULUS -> JGOAnnulusBoxModel.serializer()
                        JGOBoxType.TEXTFIELD -> JGOTextFieldBoxModel.serializer()
                        JGOBoxType.SUBMITBUTTON -> JGOSubmitBoxModel.serializer()
                        JGOBoxType.PULL -> JGOActionBoxModel.serializer()
                        JGOBoxType.SHAKE -> JGOActionBoxModel.serializer()
                        JGOBoxType.HW_BTN -> JGOActionBoxModel.serializer()
                        JGOBoxType.SWIPE -> JGOSwipeBoxModel.serializer()
                        JGOBoxType.VIDEO -> JGOVideoBoxModel.serializer()
                        JGOBoxType.SLIDER -> JGOSliderBoxModel.serializer()
                        JGOBoxType.SWITCH -> JGOSwitchBoxModel.serializer()
                        JGOBoxType.LOADING -> JGOLoadingBoxModel.serializer()
                        JGOBoxType.PDF -> JGOPDFBoxModel.serializer()
                        JGOBoxType.SIGNATURE -> JGOSignatureBoxModel.serializer()
                    }
                }
            }
        }

        val json = Json {
            // Model fields missing from a model class are skipped rather than failing the decode,
            // and lenient mode accepts loosely formatted input such as unquoted strings.
            ignoreUnknownKeys = true
            isLenient = true
            serializersModule = this@Companion.module
            // Any @JsonNames aliases on model properties are ignored, so only the primary names
            // match.
            useAlternativeNames = false
        }

        /**
         * Inherits every setting of json, including the box module, and only adds
         * indentation.
         */
        val JSON_PRETTY = Json(json) {
            prettyPrint = true
        }
    }

    /** The same as the companion's toJsonString, for callers that hold an instance. */
    fun toJsonString(map: Map<String, Any?>): String = JGOJsonSerialization.toJsonString(map)

    /**
     * Null or blank input returns null without logging. Any other failure returns null after being
     * reported with CONTENT severity, including input that is valid JSON but not an array.
     */
    fun parseJsonArray(json: String?): List<Any?>? {
        if (json.isNullOrBlank()) {
            return null
        }

        return try {
            // toPlainList turns the JsonArray into an ordinary List so that callers never handle
            // kotlinx types.
            JGOJsonSerialization.json.decodeFromString(JsonArray.serializer(), json).toPlainList()
        } catch (e: Throwable) {
            // The catch takes every Throwable, so errors from toPlainList are reported here as
            // well as decode errors.
            logger.reportError(JGOLogger.ReportedError.Severity.CONTENT, e)
            null
        }
    }

    /**
     * Works like parseJsonArray but expects a top-level object. For example, "[1]" fails to decode
     * as a JsonObject, is logged and gives null.
     */
    fun parseJsonObject(json: String?): Map<String, Any?>? {
        if (json.isNullOrBlank()) {
            return null
        }

        return try {
            // toPlainMap turns the JsonObject into an ordinary Map with plain values.
            JGOJsonSerialization.json.decodeFromString(JsonObject.serializer(), json).toPlainMap()
        } catch (e: Throwable) {
            logger.reportError(JGOLogger.ReportedError.Severity.CONTENT, e)
            null
        }
    }
}
