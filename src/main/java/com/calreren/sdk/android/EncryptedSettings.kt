/*
 * Provides the SDK's global SharedPreferences and a random passphrase kept in them. On API 23 and
 * above the settings live in an EncryptedSharedPreferences file. Its keys and values are encrypted
 * under a keystore master key, and the plain file's entries are copied into it on construction.
 * Below API 23 the plain file is used as it is.
 */
package com.calreren.sdk.android

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.calreren.sdk.persistent.copyPreferences
import java.security.SecureRandom
import java.security.KeyStoreException

class EncryptedSettings(appContext: Application) {
    /**
     * Below API 23 the if yields null. The ?.also copy is then skipped, and ?: falls through to
     * the plain store, so the property never ends up null.
     */
    val preferences: SharedPreferences =
        if (Build.VERSION.SDK_INT < 23) {
            null
        } else {
            try {
                EncryptedSharedPreferences.create(
                    "secure-JGOGlobalSettings",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    appContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: KeyStoreException) {
                throw e
            }
        }?.also {
            // copy the plain settings over into the encrypted store
            copyPreferences(appContext.getSharedPreferences("JGOGlobalSettings", Context.MODE_PRIVATE), it)
        } ?: appContext.getSharedPreferences(
            "JGOGlobalSettings",
            Context.MODE_PRIVATE
        )

    /**
     * The key of the MMKV stores: made once from CHARACTERS (16 characters, MMKV's longest key)
     * and kept in these settings.
     */
    fun getOrCreatePassphrase(): String =
        preferences.getString(PASSPHRASE, null) ?: SecureRandom().let { random ->
            String(CharArray(16) { CHARACTERS[random.nextInt(CHARACTERS.size)] })
        }.also { preferences.edit().putString(PASSPHRASE, it).commit() }

    companion object {
        /**
         * Key under which getOrCreatePassphrase stores the passphrase. Once it has been written,
         * later calls return the same value.
         */
        private const val PASSPHRASE = "passphrase"

        /**
         * Alphabet for the passphrase. Each of its 16 characters is drawn uniformly from this
         * array with SecureRandom.
         */
        @JvmField
        val CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGJKLMNPRSTUVWXYZ0123456789".toCharArray()
    }
}
