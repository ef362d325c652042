package com.calreren.sdk.android

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Field-level encryption of the settings that hold the player id and session key: a secret
 * derived from the package name, an AES key made from it and the stored salt, and values kept as
 * lower-case hex.
 */
object SettingsFieldCrypto {
    fun deriveSecret(packageName: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(packageName.toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun createKeySpec(password: String, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(password.toCharArray(), salt, 1000, 128)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return SecretKeySpec(key, "AES")
    }

    fun encrypt(password: String, value: String, salt: ByteArray): String =
        Cipher.getInstance("AES")
            .apply { init(Cipher.ENCRYPT_MODE, createKeySpec(password, salt)) }
            .doFinal(value.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
