package com.calreren.sdk.integration.xtremepush

import androidx.annotation.Keep

/**
 * Loaded by name; Xtremepush contributes no actions.
 */
@Keep
class JGOAndroidXtremepushAdapter : JGOXtremepushExtension()
