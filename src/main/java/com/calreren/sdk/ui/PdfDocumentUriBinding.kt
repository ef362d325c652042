/*
 * Sends the box's document URI to setText, using null when the URI is missing or blank.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOPDFBox

internal val PdfDocumentUriBinding: Applier<PdfBindTarget, JGOPDFBox> = { linkedBox ->
    val url = linkedBox.documentUri.value?.takeIf { it.isNotBlank() }
    setText(url)
}
