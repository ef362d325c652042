/*
 * Picks, for each property code, which SharedPreferences file backs its settings, then wraps that
 * file in a settings database. On API 23 and up it also opens an encrypted file, but uses it only
 * when the plain file is empty and the encrypted one is well populated; otherwise the plain file
 * is used. Entries from a legacy shared file are then copied into the chosen file without
 * overwriting keys it already has.
 */
package com.calreren.sdk.persistent

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import com.calreren.sdk.android.JGOSharedPreferencesSettingsDatabase
import com.calreren.sdk.infra.JGOLogger
import property.PropertyCode
import androidx.security.crypto.MasterKeys
import java.security.KeyStoreException

internal class SharedPreferencesSettingsProvider(
    private val appContext: Application,
    private val logger: JGOLogger
) : SharedPreferencesProvider {

    companion object {
        private const val VAR_PREFIX = "JGOSettings"
    }

    override fun getPreferences(propertyCode: PropertyCode): JGOSharedPreferencesSettingsDatabase {
        // Both files derive from this name: the plain file uses it as is, and the encrypted one
        // adds a secure- prefix.
        val prefName = "$propertyCode-$VAR_PREFIX"

        val securePrefs: SharedPreferences?
        var encryptedPrefs: SharedPreferences? = null
        // Below API 23 no encrypted file is opened, so the null check further down always selects
        // the plain file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            securePrefs = null
        } else try {
            val alias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            securePrefs = EncryptedSharedPreferences.create(
                "secure-$prefName",
                alias,
                appContext,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ).also {
                encryptedPrefs = it
            }
        } catch (e: KeyStoreException) {
            throw e
        }

        val unsecurePrefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        val prefs = if (securePrefs?.let {
                try {
                    val unsecure = unsecurePrefs.all
                    // Example: an empty plain file and an encrypted file with 12 entries select
                    // the encrypted file, while 9 entries, or any plain entry, keep the plain
                    // file.
                    unsecure.isEmpty() &&
                        encryptedPrefs!!.all!!.size >= 10
                } catch (e: SecurityException) {
                    // A failed read is logged and counts as a no, so the plain file is kept.
                    JGOLogger.reportError(logger, e)
                    false
                }
            } == true
        ) {
            // the plain file is empty while the encrypted one holds the settings, so the plain file is dropped
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appContext.deleteSharedPreferences(prefName)
            } else {
                // Before API 24 the file cannot be deleted, so its contents are cleared instead.
                val oldPrefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                if (oldPrefs.all.isNotEmpty()) {
                    oldPrefs.edit().clear().apply()
                }
            }
            securePrefs
        } else {
            unsecurePrefs
        }

        // check to see if we need to migrate the global settings file
        val oldPreferences = appContext.getSharedPreferences(VAR_PREFIX, Context.MODE_PRIVATE)
        // Runs on every call, and because existing keys are skipped, later calls only add keys the
        // target still lacks.
        copyPreferences(oldPreferences, prefs)

        return JGOSharedPreferencesSettingsDatabase(appContext, prefs)
    }
}

/**
 * Copies the entries of an older settings file into another one; values already set in the
 * target win.
 */
internal fun copyPreferences(from: SharedPreferences, to: SharedPreferences) {
    val old = from.all
    if (old.isEmpty()) return
    val edit = to.edit()
    for ((key, value) in old) {
        if (to.contains(key)) continue
        // Only types SharedPreferences can store are copied: other values are skipped, and set
        // elements that are not strings are dropped.
        when (value) {
            is String -> edit.putString(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is Int -> edit.putInt(key, value)
            is Long -> edit.putLong(key, value)
            is Float -> edit.putFloat(key, value)
            is Set<*> -> edit.putStringSet(key, value.filterIsInstance<String>().toSet())
        }
    }
    // commit writes synchronously, so the copied entries are saved before the settings database is
    // built from the target.
    edit.commit()
}
