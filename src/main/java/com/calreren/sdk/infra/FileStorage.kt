/*
 * Base for ResourceLoader implementations that hold the okio FileSystem they read through.
 */
package com.calreren.sdk.infra

import okio.FileSystem

abstract class FileStorage(fileSystem: FileSystem) : ResourceLoader {
    val fileSystem: FileSystem = fileSystem
}
