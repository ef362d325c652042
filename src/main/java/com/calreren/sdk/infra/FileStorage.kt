package com.calreren.sdk.infra

import files.FileHandle
import files.FileSystem

open class FileStorage(fileSystem: FileHandle) : ResourceLoader {
    /**
     * Compiles only if FileHandle is a FileSystem or an alias of it.
     */
    val fileSystem: FileSystem = fileSystem
}
