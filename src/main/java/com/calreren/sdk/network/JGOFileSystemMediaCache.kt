package com.calreren.sdk.network

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.UrlUtils
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import io.ktor.http.ContentType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.isEmpty
import io.ktor.utils.io.core.readBytes
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import property.PropertyCode

internal class JGOFileSystemMediaCache(
    private val http: JGOHttp,
    private val executor: JGOExecutor,
    private val logger: JGOLogger,
    private val fileSystem: FileSystem,
    cacheRoot: String,
) : EagerFileCacheAccess {

    private val mutex = Mutex()
    /**
     * Keyed by scope and sanitized-before-resolve item name; writes happen only under the mutex,
     * while readCachedFile reads it without the lock.
     */
    private val inFlight = mutableMapOf<Pair<JGOEagerFileCache.Scope, String>, CompletableDeferred<Unit>>()
    private val fileHelper = FileHelper(
        coroutineContext = executor.threads.ioDispatcher,
        cacheRoot = cacheRoot,
        fileSystem = fileSystem,
    )

    override suspend fun readCachedFileSuspend(
        name: String,
        scope: JGOEagerFileCache.Scope,
        propertyCode: PropertyCode,
        url: String?,
    ): String? {
        // Wait for a pending download of this file, if any, before looking it up
        mutex.withLock { inFlight[scope to name] }?.await()
        // After the await, the entry has already been removed, so the in-flight check in
        // readCachedFile passes unless a newer download of the same file has started.
        return readCachedFile(name, scope, propertyCode, url)
    }

    override fun putFiles(
        items: List<JGOStartupCacheItem>,
        scope: JGOEagerFileCache.Scope,
        propertyCode: PropertyCode,
    ) {
        executor.launchInBackground {
            // Holding the lock across cleanup and registration makes each check-and-insert in add
            // atomic against other putFiles calls and finishing downloads.
            mutex.withLock {
                withContext(fileHelper.coroutineContext) {
                    fileHelper.deleteObsoleteFiles(items, scope)
                }
                for (item in items) {
                    add(item, scope)
                }
            }
        }
    }

    private fun add(item: JGOStartupCacheItem, scope: JGOEagerFileCache.Scope) {
        val key = scope to item.name
        // A duplicate name in the same scope, within one list or across calls, is skipped while
        // its first download runs.
        if (inFlight.containsKey(key)) {
            logger.verbose("JGOPlatformMediaCache") { "Ignoring request for file \"${item.name}\" already in flight" }
            return
        }
        val completable = CompletableDeferred<Unit>()
        inFlight[key] = completable
        val file = fileHelper.resolveFile(name = item.name, scope = scope, url = item.url)
        // The mutex is still held here, so no reader can obtain this deferred before it is
        // removed, even though it is never completed.
        if (fileSystem.exists(file)) {
            logger.verbose("JGOPlatformMediaCache") { "Ignoring request for file \"${item.name}\" already in cache" }
            inFlight.remove(key)
            return
        }

        executor.launchInBackground {
            try {
                logger.verbose("JGOPlatformMediaCache") { "Requesting \"${item.name}\" from ${item.url}" }
                val channel = http.downloadFile(
                    url = item.url,
                    noCache = false,
                    accepts = listOf(
                        when (scope) {
                            JGOEagerFileCache.Scope.AUDIO -> ContentType.Audio.Any
                            JGOEagerFileCache.Scope.VIDEO -> ContentType.Video.Any
                            JGOEagerFileCache.Scope.FONTS -> ContentType("font", "*")
                        },
                        ContentType.Any,
                    ),
                )
                withContext(fileHelper.coroutineContext) {
                    fileHelper.saveFile(file, channel)
                }
                logger.info("JGOPlatformMediaCache") {
                    "File \"${item.name}\" saved to ${fileSystem.canonicalize(file)}"
                }
            } catch (t: Throwable) {
                logger.info("JGOPlatformMediaCache") { "Error fetching/storing file \"${item.name}\" (${item.url}): $t" }
                // Deleting the partial file keeps a later exists check from treating it as cached;
                // runCatching lets the in-flight cleanup below run even if the delete fails.
                runCatching { fileSystem.delete(file) }
            }
            // Both success and failure reach this point, so waiters are always released.
            mutex.withLock {
                inFlight.remove(key)
            }
            completable.complete(Unit)
        }
    }

    override fun readCachedFile(
        name: String,
        scope: JGOEagerFileCache.Scope,
        propertyCode: PropertyCode,
        url: String?,
    ): String? {
        // A blank name never matches a file.
        if (name.isBlank()) return null
        val file = fileHelper.resolveFile(name = name, scope = scope, url = url)
        return file.takeUnless {
            !fileSystem.exists(it) || inFlight.containsKey(scope to name)
        }?.let { "file://${fileSystem.canonicalize(it)}" }
    }

    class FileHelper(
        coroutineContext: CoroutineDispatcher,
        private val cacheRoot: String,
        private val fileSystem: FileSystem,
    ) {
        internal val coroutineContext: CoroutineContext = coroutineContext

        private fun scopeDir(scope: JGOEagerFileCache.Scope): Path {
            // The folder is created on every call, so resolving and listing never hit a missing
            // directory.
            val dir = "$cacheRoot/${scope.path}".toPath()
            fileSystem.createDirectories(dir)
            return dir
        }

        /**
         * Worked example: name "intro music" with a last path segment "track.v2.mp3" gives
         * "intro_music.v2.mp3", because the extension starts at the first dot. A segment such as
         * ".mp3", whose dot is at index 0, or a null url adds no extension.
         */
        fun resolveFile(
            name: String,
            scope: JGOEagerFileCache.Scope,
            url: String?,
        ): Path = scopeDir(scope).resolve(
            // Sanitized name plus the sanitized extension taken from the last segment of the URL's path, if any
            name
                .replace(Regex("[^a-zA-Z0-9_\\-]"), "_") + url?.let { UrlUtils.extractPath(url) }
                ?.substringAfterLast('/')
                ?.let { segment -> segment.indexOf('.').takeIf { it > 0 }?.let { index -> segment.substring(index) } }
                ?.replace(Regex("[^a-zA-Z0-9_.\\-]"), "_")
                .orEmpty()
        )

        /**
         * Only items whose files already exist are kept, and canonical paths are compared on both
         * sides. Other scopes' folders are untouched.
         */
        fun deleteObsoleteFiles(items: List<JGOStartupCacheItem>, scope: JGOEagerFileCache.Scope) {
            val keep = buildSet {
                for (item in items) {
                    resolveFile(name = item.name, scope = scope, url = item.url).takeIf {
                        fileSystem.exists(it)
                    }?.let { path ->
                        add(fileSystem.canonicalize(path))
                    }
                }
            }
            fileSystem.list(scopeDir(scope))
                .filter { file -> fileSystem.canonicalize(file) !in keep }
                .forEach { file ->
                    fileSystem.delete(file)
                }
        }

        suspend fun saveFile(path: Path, channel: ByteReadChannel) {
            // use closes the sink even when reading throws. Each pass takes up to 4096 bytes, and
            // the inner loop drains the packet before the next read.
            fileSystem.sink(path).buffer().use { out ->
                while (!channel.isClosedForRead) {
                    val packet = channel.readRemaining(4096L)
                    while (!packet.isEmpty) {
                        out.write(packet.readBytes())
                    }
                }
            }
        }
    }

    companion object
}
