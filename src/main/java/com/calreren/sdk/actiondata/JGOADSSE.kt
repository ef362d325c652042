package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asString

/**
Action to create an SSE connection.
*/
internal class JGOADSSE(val params: ActionParams) : Action {
    override suspend fun execute(context: ActionContext) {
        val url = params.resolveAttribute(0)
            .asString()
            ?.trim()

        // Trimming first means a whitespace-only URL is rejected too.
        if (url.isNullOrBlank()) {
            context.logger.debug("JGOADSSE") { "Error: URL required" }
            return
        }

        // The connection is kept for the owning box's scene.
        context.eventSourceMonitor.add(params.box.params.scene, url)
    }

    override fun toString(): String= "SSE"
}
