/*
 * Bundles the settings of a text input field and supplies a default configuration for fields that
 * set none.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.params.JGOFormTextAttributes.Capitalization
import com.calreren.sdk.box.params.JGOFormTextAttributes.ContentType
import com.calreren.sdk.box.params.JGOFormTextAttributes.KeyboardType

data class TextInputConfiguration(
    val keyboardType: KeyboardType,
    val capitalizationType: Capitalization,
    val contentType: ContentType,
    val isPassword: Boolean,
    val allowedChars: String,
    val maxLength: Int?
) {
    companion object {
        /**
         * The default turns password masking off and leaves maxLength null, with the plain option
         * of each enum.
         */
        val DEFAULT_CONFIGURATION = TextInputConfiguration(
            keyboardType = KeyboardType.DEFAULT,
            capitalizationType = Capitalization.CAPITALIZATION_NONE,
            contentType = ContentType.NONE,
            isPassword = false,
            maxLength = null,
            allowedChars = ""
        )
    }
}
