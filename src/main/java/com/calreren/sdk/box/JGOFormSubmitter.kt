/*
 * Gathers the values of one form's fields from the scene tree, checks them, sends them as a submit
 * request and reacts to the server's reply. startSubmit finds the fields with findAllFields and
 * stops with the failure action if any field is invalid. Otherwise it may prompt for a PIN, runs
 * the submit action, builds a params map holding an "id" and a JSON "fields" entry, and launches
 * the request in the background on the scene's scope. The reply goes to handleSubmitResponse,
 * which clears loading state and then either applies the success path or runs the error action,
 * falling back to a message dialog.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOADShowMessage
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.JGONetworkError
import com.calreren.sdk.network.models.JGOSubmitModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.tasks.JGOExecutor
import app.expression.JGOUriParamFilter
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class JGOFormSubmitter(private val logger: JGOLogger) {
    companion object {
        /**
         * Loops through the scenes of [scene]'s tree and their boxes looking
         * for [FormFieldBox]s with the matching [formId]
         *
         * Fields with no name are skipped.
         *
         * @return Pairs of field name and field
         */
        fun findAllFields(
            scene: JGOScene,
            formId: String?,
            context: JGOExpressionContext,
        ): Sequence<Pair<String, FormFieldBox>> {
            // A null or blank formId matches nothing, so startSubmit sees an empty field list,
            // which passes validation because all() on an empty list is true.
            if (formId.isNullOrBlank()) {
                return emptySequence()
            }
            // Every scene's box tree is searched. distinct() drops a box reached twice, but two
            // different fields with the same name are both kept, and the later one wins when
            // values are written into the payload map.
            return scene.rootScene.tree
                .flatMap { it.box.tree }
                .mapNotNull { it as? FormFieldBox }
                .filter { it.formId.evaluate(context) == formId }
                .distinct()
                .mapNotNull { formField ->
                    val name = formField.formFieldId.evaluate(context)
                    if (name.isNullOrBlank()) {
                        null
                    } else {
                        name to formField
                    }
                }
        }

        /**
         * Lives in the companion and takes thiz so it can reach the private success handler and
         * the instance logger.
         */
        suspend fun handleSubmitResponse(
            thiz: JGOFormSubmitter,
            response: JGOSubmitModel,
            isLogin: Boolean,
            actionData: SubmitActionData,
            context: SdkContext,
        ) {
            // Loading state is cleared first, whichever branch follows.
            context.loading.clear()
            context.report.reportInfo(JGOReportEventType.DEBUG_FORM, "form submit success: ${response.success}")
            if (response.success) {
                thiz.onSubmitResponseSuccess(response, isLogin, actionData, context)
            } else {
                // Only the first error is considered: errors ["", "Bad PIN"] gives "" from
                // firstOrNull, which fails takeIf, so the generic text is used rather than "Bad
                // PIN".
                val errorMessage = response.data?.errors?.firstOrNull()?.takeIf { it.isNotBlank() }
                    ?: "Sorry, an unexpected error occurred. Please try again later."
                thiz.logger.debug("JGOFormSubmitter") {
                    "Submit failed, message=$errorMessage, onError=${actionData.onError}"
                }

                val errorActionData = actionData.onError
                // True only when an onError action exists and parses; a show-message action also
                // receives the error text as its fallback message.
                val actionHandled = if (errorActionData != null) {
                    val parsedAction = context.actionParser.parse(errorActionData)
                    if (parsedAction != null) {
                        if (parsedAction is JGOADShowMessage) {
                            parsedAction.buttonLabel = "Error"
                            parsedAction.fallbackMessage = errorMessage
                        }
                        context.actionQueue.enqueueTypedAction(errorActionData.actionType, parsedAction)
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }

                // With no usable error action the message is shown as a dialog, launched
                // separately so this function does not wait for it to be dismissed.
                if (!actionHandled) {
                    context.executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
                        @Suppress("DeferredResultUnused")
                        context.dialogs.await(JGODialog.Message(errorMessage))
                    }
                }
            }
        }
    }

    /** Convenience class for storing form submit action data */
    class SubmitActionData(sbBox: FormSubmitBox) {
        val onError = sbBox.errorAction
        val onSubmit = sbBox.submitAction
        /**
         * Holds the box's timeoutAction, which startSubmit runs when validation fails.
         */
        val onFailure = sbBox.timeoutAction
        val onSuccess = sbBox.successAction
    }

    /**
     * The submit button was pressed... wait wait wait there are a lot of hoops we have to jump
     * through before we send the actual request, lets do it!
     */
    suspend fun startSubmit(
        sbBox: FormSubmitBox,
        context: SdkContext,
        fieldsWithOverrideValues: Map<String, String>? = null,
        overrideTimeout: Duration? = null,
    ) {
        logger.debug("JGOFormSubmitter", null) { "startSubmit($sbBox)" }
        val actionData = SubmitActionData(sbBox)

        // Grab what we need from the state before any suspending calls
        val formId = sbBox.formId.getValue()
        // Field ids and form ids are evaluated against the empty expression context.
        val allFields = findAllFields(sbBox.params.scene, formId, JGOExpressionContext.EMPTY).toList()

        // Fail now if the form is not valid
        val formIsValid = allFields.map { (name, field) -> field.validateValue(fieldsWithOverrideValues?.get(name)) }.all { it }
        if (!formIsValid) {
            logger.debug("JGOFormSubmitter", null) { "Submit failed, form is not valid. onFailure=${actionData.onFailure}" }
            context.report.reportError(JGOReportEventType.DEBUG_FORM, "$formId is not valid")
            actionData.onFailure?.let { failureData ->
                context.actionParser.parse(failureData)?.let { action ->
                    // Fill a show-message action with the validation errors of the text fields
                    if (action is JGOADShowMessage) {
                        // Builds label-to-messages pairs from text fields whose validation
                        // attribute is a list of maps with "valid" set to false; fields without a
                        // non-blank accessibility label are left out.
                        val invalidTextErrors = allFields
                            .mapNotNull { it.second as? JGOAbstractFormTextBox }
                            .mapNotNull { textFieldBox ->
                                val validatorsJson = textFieldBox.textValidationAttributes.validation.getValue()
                                @Suppress("UNCHECKED_CAST")
                                val invalidMessages = (validatorsJson as? List<Map<String, Any>>)
                                    ?.filter { it["valid"] == false }
                                    ?.map { it["description"].toString() }
                                    ?: emptyList()

                                if (invalidMessages.isNotEmpty()) {
                                    val label = textFieldBox.accessibilityLabel.getValue()
                                    if (!label.isNullOrBlank()) {
                                        label to invalidMessages
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            }

                        // Overwrite the action's properties
                        action.buttonLabel = "Error"
                        action.fallbackMessage = if (invalidTextErrors.isNotEmpty()) {
                            // For example, "Email" with ["Required", "Too short"] becomes "Email:
                            // Required Too short", and each label's entry is separated from the
                            // next by a blank line.
                            invalidTextErrors.joinToString(separator = "\n\n") { (label, messages) ->
                                "$label: ${messages.joinToString(" ")}"
                            }
                        } else {
                            "Please fix your entries in the form and try again."
                        }
                    }
                    context.actionQueue.executeTypedAction(failureData.actionType, action)
                }
            }
            // Nothing is sent when validation fails.
            return
        }

        // Get the pin from the client if required
        val pin = if (sbBox.requirePin.getValue()) {
            // Suspends until the user answers the text prompt.
            context.dialogs.await(JGODialog.TextPrompt)
        } else {
            null
        }

        // Run the submit action before sending the request
        actionData.onSubmit?.let {
            // The submit action finishes before the payload is built.
            context.actionQueue.executeRequest(it)
        }

        // Build the payload
        val params = hashMapOf<String, String>()
        val data = hashMapOf<String, String?>()

        // Params can include URI data, minus the filtered keys
        val uriParams = context.launchUriHandler.uriSchemeParams.toMutableMap()
        // toMutableMap works on a copy, so removing the ignored keys leaves the handler's own map
        // unchanged.
        uriParams.keys.removeAll(JGOUriParamFilter.ignoredKeys)

        val uriSchemeData = uriParams.toMap()
        if (uriSchemeData.isNotEmpty()) {
            logger.debug("JGOFormSubmitter") { "Including URI params in submit: ${uriSchemeData.keys.joinToString()}" }
            // URI data goes in first, so anything written later with the same key replaces it:
            // fields, then the button's name/value pair, then overrides.
            data += uriSchemeData
        }

        // Enabled form fields add their values to the data
        var isLoginSubmit = false
        for ((name, formInput) in allFields) {
            // Disabled fields add nothing, so a URI value under the same name stays in place.
            if (!formInput.isEnabled) {
                continue
            }
            val value = formInput.getEffectiveValue(JGOExpressionContext.EMPTY)
            data[name] = value
            // A field named "Action" with value "LoginUser" marks this as a login submit, because
            // both checks ignore case.
            if (
                name.equals("action", ignoreCase = true) &&
                value.startsWith("login", ignoreCase = true)
            ) {
                isLoginSubmit = true
            }
        }
        // Include the name/value pair from the form submit button (if they are set)
        val nameAttrValue = sbBox.formFieldId.getValue()
        val valueAttrValue = sbBox.currentValue.getValue()
        // The button adds its pair only when both the name and the value are non-null.
        if (nameAttrValue != null && valueAttrValue != null) {
            data[nameAttrValue] = valueAttrValue
        }

        // Override field values
        fieldsWithOverrideValues?.forEach { (name, value) -> data[name] = value }

        // Finally, build the whole payload
        params["id"] = formId ?: ""
        params["fields"] = context.json.toJsonString(data)

        // Pin is not converted to JSON, so just append if required
        if (!pin.isNullOrEmpty()) {
            // The PIN is a top-level param outside the fields JSON and is sent only when
            // non-empty.
            params["PIN"] = pin
        }

        // It's go time!
        logger.debug("JGOFormSubmitter") { "startSubmit($sbBox, pin=${pin?.let { "***" }})" }
        if (isLoginSubmit) {
            context.report.reportInfo(JGOReportEventType.LOGIN, "logging in")
        }
        // Runs in the scene's scope, so startSubmit returns before the reply arrives and the
        // request is cancelled along with that scope.
        context.executor.launchInBackground(sbBox.params.scene.scope) {
            try {
                // The box timeout is in seconds, so 30 becomes a 30-second Duration;
                // overrideTimeout takes precedence.
                val timeout = overrideTimeout ?: sbBox.timeout.getValue().toDuration(DurationUnit.SECONDS)
                val response = context.networkQueue.makeSubmitRequest(
                    params = params,
                    timeout = timeout,
                    url = sbBox.url.getValue(),
                )
                // A null response is replaced by a default JGOSubmitModel and goes through the
                // same handling.
                handleSubmitResponse(this@JGOFormSubmitter, response ?: JGOSubmitModel(), isLoginSubmit, actionData, context)
            } catch (ex: JGONetworkError) {
                context.loading.clear()
                logger.debug("JGOFormSubmitter") {
                    "Submit failed, status=${ex.statusCode}, message=${ex.message}, onError=${actionData.onError}"
                }
                // Reports the status code, or "no_error_reported" when there is none; onError is
                // then enqueued as is, without the message fill-in or dialog fallback used for
                // unsuccessful replies.
                context.report.reportError(JGOReportEventType.DEBUG_FORM, "form submit failed > ${ex.statusCode ?: "no_error_reported"}")
                actionData.onError?.let { context.actionQueue.enqueueItem(it) }
            } catch (ex: CancellationException) {
                context.loading.clear()
                logger.debug("JGOFormSubmitter") {
                    "Submit cancelled, probably because scene was probably destroyed"
                }
                // Rethrown so that coroutine cancellation still propagates after the loading state
                // is cleared.
                throw ex
            }
        }
    }

    private suspend fun onSubmitResponseSuccess(
        response: JGOSubmitModel,
        isLogin: Boolean,
        actionData: SubmitActionData,
        context: SdkContext,
    ) {
        logger.debug("JGOFormSubmitter") { "Submit success, onSuccess=${actionData.onSuccess}" }

        val data = response.data
        if (data != null) {
            // Any "updates" variables sent back from the form server should be marked unused and
            // have their values opportunistically updated
            data.invalidates?.forEach {
                // Each non-empty invalidated name that has a holder has its job cancelled, its
                // updated-at reset and its value forced to unused null.
                if (!it.isNullOrEmpty()) {
                    context.variableMonitor.getVariableHolder(it)?.let { holder ->
                        holder.job.cancel(null)
                        holder.variable.resetUpdatedAt()
                        holder.variable.setUnusedValue(null, force = true)
                    }
                }
            }

            // Returned vars are applied first and then marked updated.
            data.vars?.let { values ->
                context.variableMonitor.updateVariablesValueOrSaveAsUnused(values)
                context.variableMonitor.markVariablesUpdated(values.keys)
            }
        }

        // Login form submits can provide optional server settings
        if (isLogin) {
            // On login, the session key is taken from the response before the login event is
            // published, so listeners see the new key.
            context.serverSettings.sessionKey = response.sessionKey
            context.session.loginEvents.publish(Unit)
        }
        // onSuccess is enqueued last, after the variable and session updates above.
        actionData.onSuccess?.let {
            context.actionQueue.enqueueItem(it)
        }
    }
}
