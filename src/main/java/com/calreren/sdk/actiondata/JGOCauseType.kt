/*
 * Lists what can trigger an action and maps each cause to the lowercase name used on the wire.
 */
package com.calreren.sdk.actiondata

enum class JGOCauseType {
    CT_UNKNOWN,
    CT_APP_LAUNCH,
    CT_BUTTON_PRESS,
    CT_FORCE_UPGRADE,
    CT_ORIENTATION,
    CT_PREVIEW,
    CT_FORM,
    CT_PULL_TO_REFRESH,
    CT_PUSH,
    CT_SERVER,
    CT_SWIPE_LEFT,
    CT_SWIPE_RIGHT,
    CT_SHAKE,
    CT_TAPCENTIVE,
    CT_TIMER_FIRED,
    CT_TTL,
    CT_VOICE,
    CT_UNITY,
    CT_URL_SCHEME,
    CT_WEBVIEW,
    CT_NFC;

    companion object {
        /**
         * Every constant has an entry in the map, so the unknown fallback applies only to a
         * constant added without one; some wire names differ from the constant, e.g. CT_APP_LAUNCH
         * gives start and CT_PULL_TO_REFRESH gives pull.
         */
        fun toWireName(causeType: JGOCauseType): String = sCauseTypeMappings[causeType] ?: "unknown"

        private val sCauseTypeMappings = hashMapOf(
            CT_APP_LAUNCH to "start",
            CT_BUTTON_PRESS to "button_press",
            CT_FORCE_UPGRADE to "force_upgrade",
            CT_ORIENTATION to "orientation",
            CT_PREVIEW to "preview",
            CT_PULL_TO_REFRESH to "pull",
            CT_PUSH to "push",
            CT_SERVER to "server",
            CT_FORM to "form",
            CT_SWIPE_LEFT to "swipe_left",
            CT_SWIPE_RIGHT to "swipe_right",
            CT_SHAKE to "shake",
            CT_TAPCENTIVE to "tapcentive",
            CT_TIMER_FIRED to "timer_fire",
            CT_TTL to "ttl",
            CT_VOICE to "voice",
            CT_UNITY to "unity",
            CT_URL_SCHEME to "url_scheme",
            CT_WEBVIEW to "webview",
            CT_UNKNOWN to "unknown",
            CT_NFC to "nfc",
        )
    }
}
