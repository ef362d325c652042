/*
 * Turns a parsed action description into a runnable Action by switching on its action type and
 * handing each type's constructor either the ActionParams or values resolved from it. Types the
 * switch does not name go to a pluggable ActionProvider. That provider sits in one slot that both
 * customHandler and extension read and write, so setting either one changes the fallback. parse
 * and createAction run the same switch.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.span.SpanUploadAction
import com.calreren.sdk.actiondata.asString

public class ActionFactory {

    /**
     * Fallback provider for action types the switch does not handle; while it is null, such types
     * yield no action.
     */
    public var customHandler: ActionProvider? = null

    // The integration extension's action provider, set once the extension is loaded
    public var extension: ActionProvider?
        get() = customHandler
        set(value) { customHandler = value }

    /**
     * Returns exactly what createAction returns for the same params.
     */
    public fun parse(params: ActionParams): Action? = createAction(params)

    /**
     * Returns null in three cases: the type is REPLACE_REPLICATOR, the type is unhandled and no
     * provider is set, or the provider itself returns null. Each matched branch constructs a new
     * object.
     */
    public fun createAction(params: ActionParams): Action? {
        return when (params.actionType) {
            // The root-scene replacement takes box and cause type directly and gets its remaining
            // values through a DynamicParams wrapper over the same params.
            JGOActionType.REPLACE_ROOT_SCENE -> JGOADReplaceRootScene(
                params.box, params.causeType, JGOADReplaceRootScene.Companion.DynamicParams(params))
            // Both message types share one class; the params passed in still carry which of the
            // two was requested.
            JGOActionType.SHOW_ERROR_MESSAGE,
            JGOActionType.SHOW_MESSAGE -> JGOADShowMessage(params)
            JGOActionType.REPLACE_PARENT_SCENE -> JGOADReplaceParentScene(params)
            // The transition comes from attribute 2, which ActionParams reads from token 3,
            // converted to a string and parsed before the action is built.
            JGOActionType.REPLACE_INCLUDE -> JGOADReplaceInclude(
                params.box,
                JGOTransition.parse(params.resolveAttribute(2).asString()),
                params.causeType,
                JGOADReplaceInclude.DynamicParams(params))
            // Yields no action, and unlike the fallback branch it never consults the provider.
            JGOActionType.REPLACE_REPLICATOR -> null
            JGOActionType.NAVIGATE_BACK -> JGOADNavigateBack(params.box, params.causeType)
            JGOActionType.REFRESH_SCENE -> JGOADRefreshScene(params)
            JGOActionType.REFRESH_VARIABLE -> RefreshVariableAction(params)
            JGOActionType.SET_VARIABLE -> JGOADSetVariable(params)
            JGOActionType.SET_LAYER_PROPERTY -> JGOADSetLayerProperty(
                params,
            )
            JGOActionType.LOGOUT -> JGOADLogout(params)
            JGOActionType.SHOW_SPINNER -> ShowSpinnerAction(params)
            // Init and toggle share one class; the flag is false for INIT_TRAY and true for
            // TOGGLE_TRAY.
            JGOActionType.INIT_TRAY -> JGOADToggleTray(params, false)
            JGOActionType.TOGGLE_TRAY -> JGOADToggleTray(params, true)
            JGOActionType.CHANGE_TRAY -> JGOADChangeTray(params)
            JGOActionType.CLOSE_TRAY -> CloseTrayAction()
            JGOActionType.HTTP -> JGOADExternalUrl(params)
            JGOActionType.TEL -> JGOADExternalDialer(params)
            JGOActionType.SMS -> JGOADExternalSms(params)
            JGOActionType.MAP -> JGOADMap(params)
            JGOActionType.EMAIL -> JGOADExternalEmail(params)
            JGOActionType.OPEN_APP -> JGOADExternalApp(params)
            JGOActionType.SHARE -> JGOADShare(params)
            // Both submit types build the same action from params wrapped in a
            // SubmitFormParamsProvider.
            JGOActionType.SUBMIT_FORM,
            JGOActionType.TRIGGER_SUBMIT -> JGOADSubmitForm(
                SubmitFormParamsProvider(params)
            )
            JGOActionType.COCOS2D -> Cocos2dAction(params)
            JGOActionType.PAUSE_CALREREN -> PauseCalrerenAction()
            JGOActionType.QR_SCAN -> JGOADQRScan(params)
            JGOActionType.MAXIMIZE_BRIGHTNESS -> MaximizeBrightnessAction()
            JGOActionType.OPEN_SETTINGS -> JGOADOpenSettings()
            JGOActionType.EXPANDO -> JGOADExpando(params)
            JGOActionType.ANIMATE -> JGOADAnimate(params)
            JGOActionType.ADD_TO_CALENDAR -> JGOADAddToCalendar(params)
            JGOActionType.CARD_SCAN -> JGOADCardScan(params)
            JGOActionType.PICK_DATE -> JGOADDatePicker(params)
            JGOActionType.SELECT_ITEM -> JGOADListPicker(params)
            JGOActionType.INVOKE_ACTIONS -> JGOADInvokeActions(params)
            JGOActionType.INVOKE_HANDLER -> JGOADInvokeHandler(params)
            JGOActionType.EXIT -> ExitAction()
            JGOActionType.PROMPT_FOR_SERVICES -> JGOADPromptForServices(params)
            JGOActionType.MARK_CONTENT_READ -> MarkContentReadAction(params)
            JGOActionType.CHANGE_PROPERTY -> JGOADChangeProperty(params)
            JGOActionType.CRASH -> CrashAction()
            JGOActionType.PLAY_VIDEO -> JGOADPlayVideo(params)
            JGOActionType.PLAY_AUDIO -> JGOADPlayAudio(params)
            JGOActionType.SELECT_DOCUMENT -> JGOADSelectDocument(params)
            JGOActionType.SSE -> JGOADSSE(params)
            JGOActionType.DOWNLOAD -> JGOADDownload(params)
            JGOActionType.SELECT_IMAGE -> JGOADSelectImage(params)
            JGOActionType.CAPTURE_PHOTO -> JGOADCapturePhoto(params)
            JGOActionType.REQUEST_APP_REVIEW -> JGOADRequestAppReview()
            JGOActionType.SPAN_DOCUMENT_UPLOAD -> SpanUploadAction(params)
            JGOActionType.CAPTURE_SIGNATURE -> JGOADCaptureSignature(params)
            JGOActionType.CLEAR_SIGNATURE -> JGOADClearSignature(params)
            else -> customHandler?.getAction(params)
        }
    }
}

/**
 * Two further names for the same factory class, so code using ActionExtensions or
 * DataModelInflater gets identical behavior.
 */
typealias ActionExtensions = ActionFactory
typealias DataModelInflater = ActionFactory
