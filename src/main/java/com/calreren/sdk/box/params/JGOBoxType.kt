/*
 * Names each box type with the string used for it in JSON and whether it draws anything;
 * fromJsonValue turns those strings back into constants.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.util.CaseInsensitiveMap
import kotlinx.serialization.Serializable
import app.serialization.JGOBoxTypeSerializer

@Serializable(with = JGOBoxTypeSerializer::class)
enum class JGOBoxType(val jsonValue: String, val isVisual: Boolean = true) {
    BOX("box"),
    NON_SCROLLING_BOX("nonscrollingbox"),
    INCLUDE("include"),
    ANNULUS("annulus"),
    GRADIENT("gradient"),
    RADIAL_GRADIENT("radial_gradient"),
    /**
     * This type and pull, shake, swipe, timer and hardwarebutton pass isVisual = false; every
     * other type keeps the default true.
     */
    HIDDENFIELD("hiddenfield", isVisual = false),
    IMAGE("image"),
    VIDEO("video"),
    PULL("pull", isVisual = false),
    REPLICATOR("replicator"),
    NON_SCROLLING_REPLICATOR("nonscrollingreplicator"),
    SHAKE("shake", isVisual = false),
    SUBMITBUTTON("submitbutton"),
    SWIPE("swipe", isVisual = false),
    TEXT("text"),
    TEXTFIELD("textfield"),
    TEXTAREA("textarea"),
    TIMER("timer", isVisual = false),
    WEBVIEW("webview"),
    PDF("pdf"),
    HW_BTN("hardwarebutton", isVisual = false),
    FLEX("flex"),
    NON_SCROLLING_FLEX("nonscrollingflex"),
    /**
     * The JSON name here is "carousel", not the enum name.
     */
    PAGER("carousel"),
    BARCODE("barcode"),
    SLIDER("slider"),
    SWITCH("switch"),
    LOADING("loading"),
    SIGNATURE("signature");

    companion object {
        /**
         * Built from every constant's jsonValue, so a new constant is found without further
         * registration.
         */
        private val btMappings = CaseInsensitiveMap<JGOBoxType>(ArrayList(values().map { it.jsonValue to it }))

        fun fromJsonValue(str: String?): JGOBoxType {
            // Null strings, empty strings and strings with no match all resolve to BOX.
            return str?.takeIf { it.isNotEmpty() }?.let { btMappings.entries[it] } ?: BOX
        }
    }
}
