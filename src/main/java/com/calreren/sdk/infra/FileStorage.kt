package com.calreren.sdk.infra

import okio.FileSystem as FileHandle
import okio.FileSystem

abstract class FileStorage(fileSystem: FileHandle) : ResourceLoader {
    /**
     * Compiles only if FileHandle is a FileSystem or an alias of it.
     */
    val fileSystem: FileSystem = fileSystem
}
