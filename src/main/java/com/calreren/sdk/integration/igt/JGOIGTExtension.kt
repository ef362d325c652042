/*
 * Turns action parameters into runnable actions for an IGT integration: getAction reads each
 * action's attributes by index, converts them to amounts, counts, strings or maps, and hands them
 * to abstract hooks that a subclass implements. Amounts become non-negative Money in the default
 * currency. Both connect actions and the NFC connect share one path that opens the connection and
 * then reports success or failure with the requested amount. Every action returned is wrapped so
 * that its string form is its action type name, and action types not handled here yield no action.
 */
package com.calreren.sdk.integration.igt

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.ActionParams.ValueResolver
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData
import kotlinx.serialization.json.JsonObject
import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.util.toPlainMap
import com.calreren.sdk.util.Money
import com.calreren.sdk.util.CurrencyCode
import com.calreren.sdk.util.TypeConverter

/**
 * Subclasses supply the connection, transfer, inquiry and upload hooks, which are reached through
 * connect or through the actions that getAction builds.
 */
abstract class JGOIGTExtension : ActionProvider {
    protected abstract suspend fun openConnection(params: ActionParams, calibrationAttemptCount: Int?): Boolean
    protected abstract fun onConnected(amount: Money)
    protected abstract fun onConnectionFailed()
    protected abstract fun disconnect(params: ActionParams, amount: Money?)
    protected abstract suspend fun transfer(params: ActionParams, actionContext: ActionContext, cashIn: Money)
    protected abstract suspend fun cashOut(params: ActionParams, actionContext: ActionContext, cashOut: Money)
    protected abstract suspend fun activatePointPlay(params: ActionParams, actionContext: ActionContext, points: Money)
    protected abstract suspend fun activateXtraCredit(params: ActionParams, actionContext: ActionContext, minutes: Money)
    protected abstract fun accountInquiry(params: ActionParams, actionContext: ActionContext, amount: Money)
    protected abstract fun cashOutIntercept(params: ActionParams, actionContext: ActionContext, amount: Money)
    protected abstract suspend fun docUpload(
        params: ActionParams,
        actionContext: ActionContext,
        fileUri: String,
        transferAmount: Int,
        endpointUrl: String,
        payload: String,
        payloadMeta: Map<String, Any?>,
    )

    /**
     * Exactly one of onConnected and onConnectionFailed runs per call, chosen by the Boolean that
     * openConnection returns.
     */
    suspend fun connect(params: ActionParams, amount: Money, calibrationAttemptCount: Int?) {
        if (openConnection(params, calibrationAttemptCount)) {
            onConnected(amount)
        } else {
            onConnectionFailed()
        }
    }

    override fun getAction(params: ActionParams): Action? =
        when (params.actionType) {
            IGT_CONNECT -> JGOAction {
                connect(params, params.resolveAttribute(0).valueOrZero(), calibrationAttemptCount = null)
            }
            // Attribute 1 sets the calibration attempt count and falls back to 20 when asInt gives
            // null, while attribute 0 is still the amount.
            IGT_CONNECT_WITH_CALIBRATION -> JGOAction {
                connect(
                    params,
                    params.resolveAttribute(0).valueOrZero(),
                    calibrationAttemptCount = params.resolveAttribute(1).asInt() ?: 20,
                )
            }
            // Unlike the other actions, disconnect uses toMoney, so a missing or negative amount
            // reaches it as null rather than as zero.
            IGT_DISCONNECT -> JGOAction { disconnect(params, params.resolveAttribute(0).toMoney()) }

            // Inside a JGOAction block the receiver is the ActionContext, which is passed on as
            // this.
            IGT_TRANSFER -> JGOAction { transfer(params, this, params.resolveAttribute(0).valueOrZero()) }

            IGT_CASH_OUT -> JGOAction { cashOut(params, this, params.resolveAttribute(0).valueOrZero()) }

            IGT_POINTPLAY_ACTIVATE -> JGOAction { val ctx = this
                activatePointPlay(params, ctx, params.resolveAttribute(0).valueOrZero())
            }
            IGT_XTRACREDIT_ACTIVATE -> JGOAction { val ctx = this
                activateXtraCredit(params, ctx, minutes = params.resolveAttribute(0).valueOrZero())
            }

            IGT_ACCOUNT_INQUIRY -> JGOAction { accountInquiry(params, this, params.resolveAttribute(0).valueOrZero()) }
            IGT_CASH_OUT_INTERCEPT_MODE -> JGOAction { val ctx = this
                cashOutIntercept(params, ctx, params.resolveAttribute(0).valueOrZero())
            }
            // NFC connect follows the same path as IGT_CONNECT, with no calibration count.
            IGT_NFC_CONNECT -> JGOAction {
                connect(params, params.resolveAttribute(0).valueOrZero(), calibrationAttemptCount = null)
            }
            // Attribute 0 is the transfer amount, attribute 1 the file URI and attribute 2 a
            // context map holding play_help_url, x_data and json_payload. If any of these is
            // missing, the action ends without uploading, and only a missing or blank URI is
            // logged.
            IGT_DOC_UPLOAD -> JGOAction action@{ val ctx = this
                val fileUri = params.resolveAttribute(1).asString()?.ifBlank { null } ?: run {
                    ctx.logger.log("JGOIGT", null) { "File URI is required" }
                    return@action
                }
                val transferAmount = params.resolveAttribute(0).asInt() ?: return@action
                val context = params.resolveAttribute(2).getValue(JGONodeAttributeValueType.AnyType)
                    ?.let { ctx.jsonConverter.asMap(it) } ?: return@action
                val endpointUrl = context["play_help_url"]?.toString()
                    ?: return@action
                val payload = context["x_data"]?.toString() ?: return@action
                // A JsonObject payload is converted with toPlainMap, and any other value goes
                // through the context's converter. A value that yields no map stops the action.
                val payloadJson = context["json_payload"]
                    ?.let { raw -> if (raw is JsonObject) raw.toPlainMap() else ctx.jsonConverter.asMap(raw) }
                    ?.toMutableMap() ?: return@action

                ctx.logger.log("JGOIGT", null) { "Uploading $fileUri to $endpointUrl" }
                docUpload(params, ctx, fileUri, transferAmount, endpointUrl, payload, payloadJson)
            }
            else -> null
        }?.let { action ->
            NamedAction(action, params)
        }

    /**
     * This provider offers no share handler.
     */
    override val shareAction: (suspend (shareData: ShareData) -> Unit)? = null

    /**
     * Execution is passed through unchanged; only toString differs, so the action prints as its
     * type name, such as IGT_TRANSFER.
     */
    private class NamedAction(private val action: Action, val params: ActionParams): Action {
        override fun toString(): String = params.actionType.name
        override suspend fun execute(context: ActionContext) = action.execute(context)
    }

    companion object {
        /**
         * A missing, non-integer or negative attribute becomes an amount of 0, so an action given -5
         * still runs, with an amount of zero.
         */
        private fun ValueResolver.valueOrZero(): Money = toMoney() ?: Money(0, CurrencyCode.DEFAULT)

        // Missing or negative values give no amount.
        fun ValueResolver.toMoney(): Money? =
            asInt()?.takeIf { it >= 0 }?.toUInt()?.let { Money(it.toLong(), CurrencyCode.DEFAULT) }

        // The context's type converter reads a map, or JSON text of an object, as a map.
        private val ActionContext.jsonConverter: TypeConverter get() = typeConverter

        /**
         * Keys become strings via toString. If two keys give the same string, associate keeps the
         * later entry, so the keys 1 and "1" leave a single entry.
         */
        private fun TypeConverter.asMap(value: Any?): Map<String, Any?>? =
            toMap(value)?.entries?.associate { (key, entry) -> key.toString() to entry }
    }
}
