/*
 * Lists the event kinds a report can carry, pairing each with the label sent as its payload and a
 * flag marking debug events. The flag defaults to false, so only the constants from
 * DEBUG_GENERIC_INFO onward set it to true. toString returns the label, so string templates and
 * concatenation emit the payload text rather than the constant name.
 */
package com.calreren.sdk.report

/**
 * Events that can be generated as part of a JGOReport.  The string is the payload that's
 * sent to identify the event.
 */
enum class JGOReportEventType(val label: String, val isDebugEvent: Boolean = false) {
    // Normal events.
    APP_START("start"),
    APP_STOP("stop"),
    APP_CRASH("crash"),

    SCENE_CHANGE("scene_change"),
    SCENE_VIEW_TIME("scene_view"),
    SCENE_LOAD_TIME("scene_load"),
    LIST_VIEW_TIME("list_view"),

    LOGIN("login"),
    LOGOUT("logout"),

    PUSH("push"),
    LOCATION("location"),
    BEACON_ENTER("beacon_enter"),
    BEACON_EXIT("beacon_exit"),
    BEACON_TRIGGER("beacon_trigger"),
    FENCE_ENTER("fence_enter"),
    FENCE_EXIT("fence_exit"),
    FENCE_TRIGGER("fence_trigger"),

    WEBVIEW("webview"),
    SCAN("scan"),

    MENU("menu"),
    MARK_CONTENT_READ("mark_content_read"),

    URL_SCHEME("url_scheme"),
    MAILTO("mailto"),
    TEL("tel"),
    SMS("sms"),
    HTTP("http"),
    MAP("map"),

    FACEBOOK_CONNECT("facebook_connect"),

    SHARE("share"),
    /**
     * Share labels name only the target, so SHARE_FACEBOOK sends "facebook", which differs from
     * FACEBOOK_CONNECT's "facebook_connect".
     */
    SHARE_FACEBOOK("facebook"),
    SHARE_TWITTER("twitter"),
    SHARE_EMAIL("email"),
    /**
     * Uses the same label "sms" as SMS, so a lookup by label alone cannot tell the two apart;
     * compare constants or names instead.
     */
    SHARE_SMS("sms"),

    UNITY("unity"),
    TAPCENTIVE("tapcentive"),
    USB("usb"),
    /**
     * The constant names shorten connect and disconnect, but the labels spell them out: GT_BT_CON
     * sends "gt_bt_connect".
     */
    GT_BT_CON("gt_bt_connect"),
    GT_BT_DIS("gt_bt_disconnect"),
    GT_USB_CON("gt_usb_connect"),
    GT_USB_DIS("gt_usb_disconnect"),
    GT_WATCH_CON("gt_watch_connect"),
    GT_WATCH_DIS("gt_watch_disconnect"),

    IGT_BT_CON("igt_bt_connect"),
    IGT_BT_DIS("igt_bt_disconnect"),
    IGT_MULTIPLE_SLOTS_CONNECTED("igt_multiple_slots_connected"),
    IGT_TRANSFER("igt_transfer"),
    IGT_CASH_OUT("igt_cash_out"),
    IGT_POINTPLAY_ACTIVATE("igt_pointplay_activate"),
    IGT_XTRACREDIT_ACTIVATE("igt_xtracredit_activate"),

    SG_BT_CON("sg_bt_connect"),
    SG_BT_DIS("sg_bt_disconnect"),

    MTS_BT_CON("mts_bt_connect"),
    MTS_BT_DIS("mts_bt_disconnect"),

    AXS_SHOW_TICKETS("axs_show_tickets"),
    AXS_LOGIN_PROMPT("axs_login_prompt"),

    BIOMETRIC_STORE_CREDENTIALS("biometric_store_credentials"),
    BIOMETRIC_SUBMIT_CREDENTIALS("biometric_submit_credentials"),
    BIOMETRIC_RETRIEVE_CREDENTIALS("biometric_retrieve_credentials"),
    BIOMETRIC_DELETE_CREDENTIALS("biometric_delete_credentials"),
    SYNKROS_NFC_CONNECT("synkros_nfc_connect"),
    MEDALLIA_SHOW_FORM("medallia_show_form"),
    ZENDESK_SHOW_CHAT("zendesk_show_chat"),

    KEYPR_UNLOCK("keypr_unlock"),
    /**
     * The label drops the underscore inside check-in, so KEYPR_CHECK_IN sends "keypr_checkin".
     */
    KEYPR_CHECK_IN("keypr_checkin"),
    KEYPR_CHECK_OUT("keypr_checkout"),
    KEYPR_EMAIL_FOLIO("keypr_email_folio"),

    ZAPLOX_UNLOCK("zaplox_unlock"),
    ZAPLOX_CHECKIN("zaplox_checkin"),
    ZAPLOX_CHECKOUT("zaplox_checkout"),

    ACUANT_DOCUMENT_CAPTURED("acuant_document_captured"),
    ACUANT_SELFIE_CAPTURED("acuant_selfie_captured"),

    /**
     * ERROR and DEBUG_GENERIC_ERROR both send "error"; only isDebugEvent separates them.
     */
    ERROR("error"),
    INFO("info"),
    // Debug events.
    DEBUG_GENERIC_INFO("other", true),
    DEBUG_GENERIC_ERROR("error", true),
    DEBUG_START_SCENE("start_scene", true),
    DEBUG_FORM("form", true),
    DEBUG_STARTUP("startup", true),
    DEBUG_UUID("uuid", true),
    DEBUG_LOCAL_SCENE_CHANGE("local_scene_change", true),
    DEBUG_LOCAL_SCENE_LOAD("local_scene_load", true),
    DEBUG_BEACON_INFO("beacon_info", true),
    DEBUG_LOCATION_INFO("location_info", true),
    DEBUG_FENCE_INFO("fence_info", true),
    DEBUG_UNITY_INFO("unity_info", true),
    DEBUG_MEMORY_ERROR("memory_error", true);

    /**
     * Returning label instead of the name means "$type" yields "scene_view" for SCENE_VIEW_TIME,
     * while valueOf still expects the name "SCENE_VIEW_TIME".
     */
    override fun toString(): String = label
}
