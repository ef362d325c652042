/*
 * Submits a form box through the context's form submitter, using the box and optional timeout the
 * provider gives at execute time. If there is no box, it logs a warning and returns.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.FormSubmitBox
import kotlin.time.Duration

internal class JGOADSubmitForm(
    private val paramsProvider: () -> Params
) : Action {
    /**
     * Fixes the box and uses no timeout.
     */
    constructor(box: FormSubmitBox) : this({ Params(box, null) })

    override suspend fun execute(context: ActionContext) {
        val params = paramsProvider()
        val box = params.box
        if (box == null) {
            context.logger.warn("JGOADForm", null) { "doSubmitForm() - Box is NULL or not JGOSubmitButtonBox" }
            return
        }
        context.formSubmitter.startSubmit(box, context, null, params.timeout)
    }

    data class Params(
        val box: FormSubmitBox?,
        val timeout: Duration?
    )

    override fun toString(): String = "SUBMIT_FORM"

    companion object
}
