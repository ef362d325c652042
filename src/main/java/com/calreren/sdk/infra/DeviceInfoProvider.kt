/*
 * Reports the host Android device to the SDK: fixed version strings, the OS release, the screen
 * size class, the locale, a brand and model summary, and a per-app device identifier. The
 * identifier is hashed together with the package name, so different apps on one device get
 * different ids from the same source.
 */
package com.calreren.sdk.infra

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import com.calreren.sdk.android.JGOAndroidNetworkConnectivity
import com.calreren.sdk.platform.JGOTargetPlatform
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

class DeviceInfoProvider(appContext: Application) : DeviceInfoProvider2 {
    private val application = appContext
    override fun getAppVersion(): String = "3.2.230315"
    override fun getVersion(): String = "3.2"
    val sdkVersion: String = "3.2.0"
    override fun getOsVersion(): String = Build.VERSION.RELEASE
    override fun getTargetPlatform() = JGOTargetPlatform.ANDROID
    /**
     * Only the LARGE and XLARGE screen-layout size classes count as a tablet; NORMAL, SMALL and
     * UNDEFINED all return false.
     */
    override fun isTablet(): Boolean {
            val layoutSizeBit =
                application.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

            return layoutSizeBit == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                    layoutSizeBit == Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    override fun getUserAgent(): String
        = deviceName
    override fun getDeviceInfo(): String
        = "Brand:" + Build.BRAND + "/Model:" + Build.MODEL + "/OS:" + Build.VERSION.SDK_INT + "/Release:" + osVersion
    private val deviceName: String = "Android " + android.os.Build.MODEL

    override fun reset() {}

    override fun getLocale(): String = Locale.getDefault().toString()

    // Prefers the MAC address, then the Android ID, else a random id
    override fun getBundleId(): String {
            val macAddress =
                JGOAndroidNetworkConnectivity.readMacAddress(application)
            // A null or blank address falls through. Otherwise it is lower-cased with the US
            // locale, so differences in case give the same hash.
            macAddress?.takeUnless { it.isBlank() }?.let { addr ->
                return Crypto.hash(
                    addr.lowercase(Locale.US) + application.packageName
                )
            }
            val androidId =
                application.contentResolver?.let {
                    Settings.Secure.getString(
                        it,
                        Settings.Secure.ANDROID_ID
                    )
                }
            // An ID equal to the constant is handled like a missing one.
            if (androidId != null && DEFECTIVE_ANDROID_ID != androidId) {
                return Crypto.hash(androidId + application.packageName)
            }
            // With no stable source left, a fresh random UUID is returned unhashed, so in this
            // case each call yields a different id.
            return UUID.randomUUID().toString()
        }

    override fun getExtras(): Map<String, String>
        = emptyMap()

    companion object {
        private const val DEFECTIVE_ANDROID_ID = "9774d56d682e549c"
    }

    // Device ids are stored as the SHA-256 hex digest of their source.
    private object Crypto {
        /**
         * Hashes the UTF-8 bytes and renders each of the 32 digest bytes as two lowercase hex
         * digits, giving a 64-character string.
         */
        fun hash(value: String): String =
            MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
