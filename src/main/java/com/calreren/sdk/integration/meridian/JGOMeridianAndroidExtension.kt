package com.calreren.sdk.integration.meridian

import androidx.annotation.Keep

/**
 * Loaded by name; Meridian contributes no actions.
 */
@Keep
class JGOMeridianAndroidExtension : JGOMeridianExtension()
