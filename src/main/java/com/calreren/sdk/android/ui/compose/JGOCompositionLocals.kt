/*
 * Composition local for the SDK logger; reading it with no provider throws.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.runtime.staticCompositionLocalOf
import com.calreren.sdk.infra.JGOLogger

val LocalLogger = staticCompositionLocalOf<JGOLogger> { throw NullPointerException("JGOLogger must be provided") }
