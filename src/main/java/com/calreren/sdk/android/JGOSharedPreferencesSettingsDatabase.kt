/*
 * Stores SDK settings in SharedPreferences and reads them back, passing the string values of keys
 * in encryptedKeys through field-level encryption. Building an instance resolves salt first: it is
 * read from preferences, or on first load generated, stored, and used to re-encrypt any existing
 * encrypted values. getSetting and putSettings both derive a secret from the package name and pair
 * it with that salt. All typed reads go through readPreference, which turns a missing key or a
 * stored value of another type into null.
 */
package com.calreren.sdk.android

import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import android.util.Base64
import com.calreren.sdk.android.SettingsFieldCrypto as Crypto
import com.calreren.sdk.persistent.JGOSettingKey
import com.calreren.sdk.persistent.PropertyValue
import com.calreren.sdk.persistent.SettingsReader

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class JGOSharedPreferencesSettingsDatabase(
    private val context: Application,
    private val preferences: SharedPreferences
) : SettingsReader {
    /**
     * The salt is stored as NO_WRAP Base64 and decoded the same way, so the string has no line
     * breaks and reads back as the same 32 bytes.
     */
    private val salt: ByteArray =
        preferences
            .getString(JGOSettingKey.SALT.key, null)
            ?.let { Base64.decode(it, Base64.NO_WRAP) }
            ?: run {
                // If there's no salt, best guess is that its a first load
                // In that case we'll re-encrypt any encrypted settings with a new random salt
                val result = SecureRandom()
                    .run {
                        ByteArray(32).apply {
                            nextBytes(this)
                        }
                    }
                val asString = Base64.encodeToString(result, Base64.NO_WRAP)
                // commit() writes synchronously, so the new salt is saved before the migrated
                // values are written below.
                preferences
                    .edit()
                    .putString(JGOSettingKey.SALT.key, asString)
                    .commit()

                // Fixup the location of existing encrypted setttings
                val password = Crypto.deriveSecret(context.packageName)
                // mapNotNull drops keys with no stored string, so on a fresh install the map is
                // empty and the later edit writes nothing.
                val migratedValues = encryptedKeys.mapNotNull {
                    val existingValue = readPreference(SharedPreferences::getString, it.key, null)
                        ?: return@mapNotNull null
                    // Values stored before the salt existed use a key seeded by the password alone
                    val keyBytes = ByteArray(16)
                    // The generator is seeded with the password bytes before nextBytes draws the
                    // 16 key bytes.
                    SecureRandom.getInstance("SHA1PRNG").apply {
                        setSeed(password.toByteArray())
                        nextBytes(keyBytes)
                    }
                    val key = SecretKeySpec(keyBytes, "AES")
                    // Any failure, including a non-hex character in toInt(16), yields "".
                    // encryptValue turns that into null, and putString with null removes the
                    // preference.
                    val decrypted = try {
                        // Each pair of hex characters becomes one byte, e.g. "0aff" gives 0x0a and
                        // 0xff (255 as an int, -1 as a byte); with an odd length, length / 2
                        // rounds down and the last character is ignored.
                        val raw = ByteArray(existingValue.length / 2) { index ->
                            existingValue.substring(index * 2, index * 2 + 2).toInt(16).toByte()
                        }
                        Cipher
                            .getInstance("AES")
                            .apply {
                                init(Cipher.DECRYPT_MODE, key)
                            }
                            .doFinal(raw)
                            .decodeToString()
                    } catch (e: Exception) {
                        // Wrong key; start with nothing
                        ""
                    }
                    // The fresh salt is passed as result because the salt property is not yet
                    // assigned while its own initializer runs.
                    it to PropertyValue.StringValue(
                        encryptValue(
                            value = decrypted,
                            salt = result
                        )
                    )
                }.toMap()

                // The values are already encrypted with the new salt, so they are written as they are
                preferences.edit().apply {
                    migratedValues.forEach { (settingKey, value) -> putString(settingKey.key, value.value) }
                }.commit()
                // The last expression of run becomes the value of salt.
                result
            }

    // Field-level encryption of settings
    companion object {
        /**
         * Membership only affects string values, checked in both getSetting and putSettings.
         * Boolean, number and float values of these keys are stored as they are.
         */
        val encryptedKeys = setOf(
            JGOSettingKey.PLAYER_ID,
            JGOSettingKey.SESSION_KEY
        )
    }

    /**
     * Keys not in encryptedKeys are returned as stored. For encrypted keys, a blank stored value
     * gives null and a failed decrypt gives "". Stored "zz" throws in toInt(16) and returns "".
     */
    override fun getSetting(key: JGOSettingKey): String? {
        return readPreference(SharedPreferences::getString, key.key, null)?.let {
            if (encryptedKeys.contains(key)) {
                if (it.isNotBlank()) {
                    val password = Crypto.deriveSecret(context.packageName)
                    try {
                        val secretKey = Crypto.createKeySpec(password, salt)
                        val raw = ByteArray(it.length / 2) { index ->
                            it.substring(index * 2, index * 2 + 2).toInt(16).toByte()
                        }
                        Cipher
                            .getInstance("AES")
                            .apply {
                                init(Cipher.DECRYPT_MODE, secretKey)
                            }
                            .doFinal(raw)
                            .decodeToString()
                    } catch (e: Exception) {
                        ""
                    }
                } else null
            } else it
        }
    }

    @SuppressLint("ApplySharedPref")
    override fun putSettings(map: Map<JGOSettingKey, PropertyValue>) {
        // fold threads one Editor through every entry and a single commit applies them together. A
        // null value removes the key. An empty map commits an editor with no changes.
        map.entries.fold(preferences.edit()) { edit, entry ->
            val (key, value) = entry
            when (value) {
                is PropertyValue.BooleanValue -> {
                    if (value.value == null) {
                        edit.remove(key.key)
                    } else {
                        edit.putBoolean(key.key, value.value)
                    }
                }
                is PropertyValue.IntValue -> {
                    if (value.value == null) {
                        edit.remove(key.key)
                    } else {
                        edit.putInt(key.key, value.value)
                    }
                }
                is PropertyValue.LongValue -> {
                    if (value.value == null) {
                        edit.remove(key.key)
                    } else {
                        edit.putLong(key.key, value.value)
                    }
                }
                is PropertyValue.StringValue -> {
                    if (value.value == null) {
                        edit.remove(key.key)
                    } else {
                        // An empty string becomes null in encryptValue, so this putString removes
                        // the key instead of storing ciphertext.
                        if (encryptedKeys.contains(key)) {
                            edit.putString(
                                key.key,
                                encryptValue(value.value, salt)
                            )
                        } else {
                            edit.putString(
                                key.key,
                                value.value
                            )
                        }
                    }
                }
                is PropertyValue.FloatValue -> {
                    if (value.value == null) {
                        edit.remove(key.key)
                    } else {
                        edit.putFloat(key.key, value.value)
                    }
                }
            }
            edit
        }.commit()
    }

    /**
     * Null or empty input returns null, and an exception from Crypto.encrypt returns "". Salt is a
     * parameter so the salt initializer can pass its new salt.
     */
    private fun encryptValue(
        value: String?,
        salt: ByteArray
    ): String? {
        return value?.ifEmpty { null }?.let {
            val password = Crypto.deriveSecret(context.packageName)
            try {
                Crypto.encrypt(password, it, salt)
            } catch (e: Exception) {
                ""
            }
        }
    }

    /**
     * readPreference only calls the getter when the key exists, so these defaults never reach the
     * caller. A missing key returns null rather than false, 0 or NaN.
     */
    fun getBoolean(key: JGOSettingKey): Boolean? =
        readPreference(SharedPreferences::getBoolean, key.key, false)

    fun getLong(key: JGOSettingKey): Long? =
        readPreference(SharedPreferences::getLong, key.key, 0L)

    fun getInt(key: JGOSettingKey): Int? =
        readPreference(SharedPreferences::getInt, key.key, 0)

    fun getFloat(key: JGOSettingKey): Float? =
        readPreference(SharedPreferences::getFloat, key.key, Float.NaN)

    /**
     * getter is an extension reference such as SharedPreferences::getLong, invoked with
     * preferences as receiver. A key written with putInt and read through getString throws
     * ClassCastException, which is returned as null.
     */
    private fun <T> readPreference(
        getter: SharedPreferences.(String, T) -> T,
        key: String,
        defaultValue: T
    ): T? {
        return preferences.run {
            if (contains(key)) {
                try {
                    getter(key, defaultValue)
                } catch (e: ClassCastException) {
                    null
                }
            } else null
        }
    }
}
