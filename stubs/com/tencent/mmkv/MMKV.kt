// Stand-in for Tencent's MMKV, whose native library doesn't load on this host (Robolectric on the
// JVM). Only the members the app calls. Each store is a properties file under <filesDir>/mmkv,
// rewritten on every change; the crypt key is kept but the file is not encrypted.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File, val cryptKey: String?) {
    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    @Synchronized
    fun encode(key: String, value: String?): Boolean {
        if (value == null) values.remove(key) else values.setProperty(key, value)
        return save()
    }

    @Synchronized
    fun decodeString(key: String): String? = values.getProperty(key)

    @Synchronized
    fun allKeys(): Array<String>? = values.stringPropertyNames().toTypedArray().takeIf { it.isNotEmpty() }

    @Synchronized
    fun removeValueForKey(key: String) {
        values.remove(key)
        save()
    }

    @Synchronized
    fun clearAll() {
        values.clear()
        save()
    }

    @Synchronized
    fun count(): Long = values.size.toLong()

    private fun save(): Boolean {
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
        return true
    }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        private var rootDir: File? = null
        private val opened = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv")
            rootDir = dir
            return dir.path
        }

        @JvmStatic
        fun setLogLevel(level: MMKVLogLevel) = Unit

        @JvmStatic
        fun mmkvWithID(mmapID: String?, mode: Int, cryptKey: String?): MMKV = synchronized(opened) {
            val id = mmapID ?: "mmkv.default"
            val dir = checkNotNull(rootDir) { "MMKV.initialize() was not called" }
            opened.getOrPut(id) { MMKV(File(dir, id), cryptKey) }
        }
    }
}
