package com.calreren.sdk.integration.appsflyer

import androidx.annotation.Keep

/**
 * Loaded by name so the AppsFlyer integration is present. It starts no AppsFlyer tracking: the app
 * has no AppsFlyer dev key in its settings or config, and AppsFlyerLib cannot start without one.
 */
@Keep
class JGOAppsFlyerAndroidExtension : JGOAppsFlyerExtension()
