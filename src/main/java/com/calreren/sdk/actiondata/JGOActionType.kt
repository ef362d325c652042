/*
 * Lists every action kind the SDK can name. parseOrNull turns text into one of them by
 * upper-casing it and looking up the constant of that exact name. An unknown or empty value gives
 * null instead of an exception. Because lookup goes through valueOf, each constant's spelling is
 * part of the accepted input, so renaming or removing a constant changes which strings parse.
 * ActionType is an alias for this type, so code can use the shorter name.
 */
package com.calreren.sdk.actiondata

enum class JGOActionType {
    REPLACE_ROOT_SCENE,
    REPLACE_PARENT_SCENE,
    REPLACE_INCLUDE,
    REPLACE_REPLICATOR,
    NAVIGATE_BACK,
    REFRESH_SCENE,
    REFRESH_VARIABLE,
    SET_VARIABLE,
    SET_LAYER_PROPERTY,
    LOGOUT,
    MARK_CONTENT_READ,
    SUBMIT_FORM,
    TRIGGER_SUBMIT,
    SHOW_SPINNER,
    SHOW_ERROR_MESSAGE,
    SHOW_MESSAGE,
    HTTP,
    TEL,
    EMAIL,
    SMS,
    OPEN_APP,
    MAP,
    FACEBOOK_CONNECT,
    SHARE,
    INIT_TRAY,
    TOGGLE_TRAY,
    CLOSE_TRAY,
    CHANGE_TRAY,
    PROMPT_FOR_SERVICES,
    INVOKE_HANDLER,
    INVOKE_ACTIONS,
    EXPANDO,
    ANIMATE,
    QR_SCAN,
    CARD_SCAN,
    UNITY,
    COCOS2D,
    PAUSE_CALREREN,
    SELECT_ITEM,
    PICK_DATE,
    ADD_TO_CALENDAR,
    MAXIMIZE_BRIGHTNESS,
    OPEN_SETTINGS,
    EXIT,
    GT_CONNECT,
    GT_DISCONNECT,
    IGT_CONNECT,
    IGT_NFC_CONNECT,
    IGT_CONNECT_WITH_CALIBRATION,
    IGT_DISCONNECT,
    IGT_TRANSFER,
    IGT_CASH_OUT,
    IGT_POINTPLAY_ACTIVATE,
    IGT_XTRACREDIT_ACTIVATE,
    IGT_ACCOUNT_INQUIRY,
    IGT_CASH_OUT_INTERCEPT_MODE,
    IGT_DOC_UPLOAD,
    KEYPR_INIT_KEY,
    KEYPR_UNLOCK,
    KEYPR_CHECKIN,
    KEYPR_CHECKOUT,
    KEYPR_EMAIL_FOLIO,
    OPENKEY_UNLOCK,
    SG_CONNECT,
    SG_DISCONNECT,
    MTS_CONNECT,
    MTS_DISCONNECT,
    BIOMETRIC_STORE_CREDENTIALS,
    BIOMETRIC_SUBMIT_CREDENTIALS,
    BIOMETRIC_RETRIEVE_CREDENTIALS,
    BIOMETRIC_DELETE_CREDENTIALS,
    CHANGE_PROPERTY,
    PLAY_VIDEO,
    PLAY_AUDIO,
    MEDALLIA_SHOW_FORM,
    ZAPLOX_REFRESH_RESERVATIONS,
    ZAPLOX_FIND_RESERVATION,
    ZAPLOX_CHECKIN,
    ZAPLOX_CHECKOUT,
    ZAPLOX_REFRESH_RESERVATION,
    ZAPLOX_UNLOCK,
    ZAPLOX_UNLOCK_KEY,
    ZAPLOX_FOLIO,
    ZENDESK_SHOW_CHAT,
    MERIDIAN_SHOW_MAP,
    AXS_SHOW_TICKETS,
    OSS_LICENSES,
    REQUEST_APP_REVIEW,
    SSE,
    DOWNLOAD,
    SELECT_IMAGE,
    CAPTURE_PHOTO,
    SELECT_DOCUMENT,
    CAPTURE_SIGNATURE,
    CLEAR_SIGNATURE,
    ACUANT_CAPTURE_DOCUMENT,
    ACUANT_CAPTURE_SELFIE,
    SPAN_DOCUMENT_UPLOAD,
    VIRDEE_REFRESH_RESERVATIONS,
    VIRDEE_REFRESH_RESERVATION,
    VIRDEE_FIND_RESERVATION,
    VIRDEE_LAUNCH_CHECKIN,
    VIRDEE_LAUNCH_CHECKOUT,
    VIRDEE_LAUNCH_FOLIO,
    VIRDEE_LAUNCH_KEY,
    VIRDEE_LAUNCH_USER_INFORMATION,
    ACRES_CARD_IN,
    ACRES_CONNECT,
    ACRES_DISCONNECT,
    ACRES_FUND,
    ACRES_CASH_OUT,
    ACRES_CANCEL_CASH_OUT,
    CRASH;

    companion object {
        /**
         * For example, "toggle_tray" gives TOGGLE_TRAY. "toggle-tray" has no matching constant, so
         * valueOf throws and the catch returns null. Both null and "" return null before any
         * lookup.
         */
        fun parseOrNull(value: String?): JGOActionType? {
            return when {
                value.isNullOrEmpty() -> null
                else -> try {
                    // Kotlin's uppercase() uses the invariant locale, so the result does not
                    // depend on the device language.
                    valueOf(value.uppercase())
                } catch (t: Throwable) {
                    null
                }
            }
        }
    }
}

typealias ActionType = JGOActionType
