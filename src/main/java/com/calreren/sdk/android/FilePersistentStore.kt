/*
 * Persists each property's map of Serializable values as a Java-serialized file in the app's files
 * directory, named by property code and id. Reads and writes go through AtomicFile, so an
 * interrupted write leaves the previous contents readable. On load, a file kept under the older
 * id-only name is first moved to the keyed name. I/O failures are rethrown wrapped in
 * JGOPersistentStore.IOException.
 */
package com.calreren.sdk.android

import android.app.Application
import androidx.core.util.AtomicFile
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.persistent.JGOPersistentStore
import property.PropertyCode
import java.io.File
import java.io.IOException
import java.io.NotSerializableException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class FilePersistentStore(
    val application: Application,
    val logger: JGOLogger
) : JGOPersistentStore {

    /**
     * Returns null when neither the keyed file nor the legacy file exists. A stream holding an
     * unknown class raises ClassNotFoundException. A stored object that is not a Map raises
     * ClassCastException; neither is wrapped.
     */
    @Throws(ClassNotFoundException::class)
    override fun load(code: PropertyCode, propId: String): Map<String, Serializable>? {
        try {
            val path = filePath(code, propId)
            val loadFile = File(path)
            if (!loadFile.exists()) {
                // migrate the file from the older format (which didn't key by code)
                val legacyFile = File("${application.filesDir}/$propId.ser")
                if (!legacyFile.exists()) {
                    return null
                } else {
                    // If the rename fails, the error is only reported. The read below then finds
                    // no file, and that IOException is rethrown wrapped.
                    if (!legacyFile.renameTo(loadFile)) {
                        logger.reportError(RuntimeException("Couldn't rename legacy file: ${legacyFile.path} -> ${loadFile.path}"))
                    }
                }
            }

            // restores a pending backup and drops an unfinished write before opening
            return AtomicFile(loadFile).openRead().use { stream ->
                ObjectInputStream(stream).use {
                    it.readObject() as Map<String, Serializable>?
                }
            }
        } catch (e: IOException) {
            throw JGOPersistentStore.IOException(e)
        }
    }

    override fun save(code: PropertyCode, propId: String, data: Map<String, Serializable>) {
        try {
            val writeFile = AtomicFile(File(filePath(code, propId)))
            // startWrite opens a temporary file. finishWrite commits it under the real name, and
            // failWrite throws it away so the earlier contents stay in place.
            val stream = writeFile.startWrite()

            try {
                ObjectOutputStream(stream).use {
                    it.writeObject(data)
                    it.close()
                }
            } catch (e: Exception) {
                writeFile.failWrite(stream)
                throw e
            }
            writeFile.finishWrite(stream)
        } catch (e: NotSerializableException) {
            throw e
        } catch (e: IOException) {
            throw JGOPersistentStore.IOException(e)
        }
    }

    override fun remove(code: PropertyCode, propId: String) {
        try {
            val propertyFile = File(filePath(code, propId))
            // The .new and .bak names are AtomicFile's side files. All three are deleted so that a
            // later load has nothing left to restore.
            val newFile = File("$propertyFile.new")
            val backupFile = File("$propertyFile.bak")
            propertyFile.delete()
            newFile.delete()
            backupFile.delete()
        } catch (e: IOException) {
            throw JGOPersistentStore.IOException(e)
        }
    }

    /**
     * Deletes the files for this propId under every code by matching names by suffix. For example,
     * propId abc matches 7-abc.ser and 7-abc.ser.bak.
     */
    override fun delete(propId: String) {
        val dir = application.filesDir
        for (child in dir.list()) {
            // schema is [code]-[propId].ser
            if (child.endsWith("-$propId.ser") || child.endsWith("-$propId.ser.bak")) {
                File(dir, child).delete()
            }
        }
    }

    /**
     * The code's string form becomes the prefix. For code X and id abc this gives
     * <filesDir>/X-abc.ser.
     */
    fun filePath(code: PropertyCode, propId: String): String {
        return "${application.filesDir}/$code-$propId.ser"
    }
}
