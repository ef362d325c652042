/*
 * Builds the aggregate provider from a fixed list of class names, creating each class found on the
 * classpath and skipping the rest. The list order decides which provider wins in the aggregate
 * lookup. Each class is built with a constructor that takes the extension context when it has one,
 * otherwise with its no-argument constructor. Every attempt is logged as loaded or not found.
 */
package com.calreren.sdk.infra

import java.lang.reflect.Constructor

public class JGOAndroidExtensions(
    extensionContext: JGOAndroidExtensionContext,
): JGOAggregateExtension(loadExtensions(extensionContext)) {
    public companion object {
        private fun loadExtensions(extensionContext: JGOAndroidExtensionContext): ArrayList<ActionProvider> {
            // mapNotNullTo drops classes that failed to load, so the result holds only the loaded
            // providers, in list order.
            return extensionClasses.mapNotNullTo(arrayListOf()) {
                var extension: ActionProvider? = null

                try {
                    val cls = Class.forName(it)
                    var obj: Any?
                    try {
                        // The context-taking constructor is tried first so that an extension can
                        // receive the extension context.
                        val ctor: Constructor<*> = cls.getConstructor(JGOAndroidExtensionContext::class.java)
                        obj = ctor.newInstance(extensionContext)
                    } catch (e: NoSuchMethodException) {
                        // No constructor taking the context, so use the default one.
                        obj = cls.newInstance()
                    }
                    // Only ClassNotFoundException is caught below, so other failures from
                    // reflection or this cast propagate out of construction.
                    extension = obj as ActionProvider
                } catch (e: ClassNotFoundException) {
                    // Ignore
                }

                val base = extensionContext.base
                // A class missing from the classpath leaves extension null, and it is logged as
                // not found.
                if (extension == null) {
                    base.logger.info("JGOExtensions", null) { "Didn't find extension: $it" }
                } else {
                    base.logger.info("JGOExtensions", null) { "Extension loaded: $it" }
                }
                extension
            }
        }

        /**
         * Entries earlier in this list are asked first by the aggregate.
         */
        private val extensionClasses = listOf(
            "com.calreren.gtconnect.JGOAndroidGTConnectExtension",
            "com.calreren.sdk.unity.JGOUnityExtension",
            "com.calreren.sdk.igt.JGOAndroidIGTExtension",
            "com.calreren.sdk.openkey.JGOOpenKeyExtension",
            "com.calreren.sdk.keypr.JGOKeyprAndroidExtension",
            "com.calreren.sdk.location.beacons.JGOAndroidBeaconsExtension",
            "com.calreren.sdk.integration.biometric.JGOBiometricAndroidExtension",
            "com.calreren.sdk.integration.medallia.JGOMedalliaAndroidExtension",
            "com.calreren.sdk.integration.sgconnect.JGOSGConnectAndroidExtension",
            "com.calreren.sdk.integration.appsflyer.JGOAppsFlyerAndroidExtension",
            "com.calreren.sdk.integration.zendesk.JGOAndroidZendeskChatExtension",
            "com.calreren.sdk.integration.mts.JGOAndroidMTSExtension",
            "com.calreren.sdk.integration.meridian.JGOMeridianAndroidExtension",
            "com.calreren.sdk.integration.zaplox.JGOAndroidZaploxExtension",
            "com.calreren.sdk.integration.axs.JGOAndroidAXSExtension",
            "com.calreren.app.OssLicensesExtension",
            "com.calreren.sdk.integration.xtremepush.JGOAndroidXtremepushAdapter",
            "com.calreren.sdk.integration.acuant.JGOAndroidAcuantExtension",
            "com.calreren.sdk.integration.virdee.JGOAndroidVirdeeExtension",
            "com.calreren.sdk.integration.firebase.JGOAndroidFirebaseAnalyticsExtension",
            "com.calreren.sdk.integration.firebase.JGOAndroidRemoteInspectorExtension",
            "com.calreren.sdk.integration.facebook.JGOAndroidFacebookExtension",
        )
    }
}
