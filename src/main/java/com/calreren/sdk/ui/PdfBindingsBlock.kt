/*
 * Binds the document URI key to PdfDocumentUriBinding, and binds both the orientation and
 * continuous keys to PdfLayoutBinding.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOPDFBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal val PdfBindingsBlock: BindingsBlock<JGOPDFBox, PdfBindTarget> = {
    bind(
        JGONodeAttributeKey.PDF_DOCUMENT_URI,
        block = PdfDocumentUriBinding
    )
    bind(
        JGONodeAttributeKey.BOX_ORIENTATION,
        JGONodeAttributeKey.PDF_CONTINUOUS,
        block = PdfLayoutBinding
    )
}
