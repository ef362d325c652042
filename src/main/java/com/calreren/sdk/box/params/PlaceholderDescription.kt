/*
 * Pairs a placeholder text with its color, compared by value as a data class.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.util.Color2

data class PlaceholderDescription(
    val text: String,
    val color: Color2
)
