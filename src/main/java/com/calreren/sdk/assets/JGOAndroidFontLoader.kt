/*
 * Resolves font descriptors to Compose fonts. It tries fonts bundled under the app's "fonts" asset
 * folder first, then font files held by the eager file cache, then the Google Fonts
 * downloadable-font provider, and reports which source answered. Each successful load is kept in
 * one of three per-descriptor maps, and updateCacheAfterSuccessfulFontLoad rebuilds that family's
 * FontFamily from all of them. A shared ReentrantLock guards the lazy asset listing, the file-font
 * lookup and the family rebuilds; because it is reentrant, the asset build can call the rebuild
 * while already holding it. Provider callbacks run on a dedicated handler thread.
 */
package com.calreren.sdk.assets

import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.AndroidFont
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontLoadingStrategy
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.core.net.toFile
import com.calreren.sdk.R
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.assets.JGOFontDescriptor as FontDescriptor
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.JGOEagerFileCache
import com.calreren.sdk.ui.compose.toFontWeight
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.KeyedAsyncCache
import com.calreren.sdk.util.UrlUtils
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class JGOAndroidFontLoader(
    private val context: Application,
    executor: JGOExecutor,
    private val logger: JGOLogger,
    private val eagerFileCache: JGOEagerFileCache,
) : JGOFontLoader() {
    /**
     * The thread is started before its looper is read, since a HandlerThread has no looper until
     * it runs; font provider callbacks are delivered here, off the caller's thread.
     */
    private val handler = Handler(HandlerThread("fonts").also { it.start() }.looper)
    /**
     * Holds the pending or finished fetch result for each descriptor, run on the executor's
     * background scope.
     */
    private val scope = KeyedAsyncCache<FontDescriptor, Source>(executor.backgroundScope)
    private val lock = ReentrantLock()
    private val loadedFonts = ConcurrentHashMap<FontDescriptor, Font>()
    /**
     * An empty Optional records a provider lookup known to have no match, so later fetches of that
     * descriptor return NOT_FOUND without another request.
     */
    private val googleFontResults = ConcurrentHashMap<FontDescriptor, Optional<Font>>()
    private val urlFonts = ConcurrentHashMap<FontDescriptor, Font>()
    /**
     * Changed only under lock, inside updateCacheAfterSuccessfulFontLoad.
     */
    private val loadedDescriptors = mutableSetOf<FontDescriptor>()
    /**
     * Null until the asset folder has been listed; it stays null if listing returns null, so the
     * next call lists again.
     */
    private var assetFamilies: Map<String, FontListFontFamily>? = null
    /**
     * Holds one rebuilt family per family name, replaced on every successful load of a descriptor
     * in that family.
     */
    private val familyFonts = ConcurrentHashMap<String, FontListFontFamily>()
    /** Descriptors whose fonts have loaded, and the families built from them, by family name. */
    val availableFonts: Set<FontDescriptor> get() = loadedDescriptors
    val cachedTypefaces: Map<String, FontListFontFamily> get() = familyFonts

    /**
     * Blank family names are rejected before any work; otherwise the fetch goes through scope
     * keyed by the descriptor, and the caller suspends until its result is ready.
     */
    override suspend fun loadFont(font: FontDescriptor): Source {
        if (font.family.isBlank()) return Source.NOT_FOUND
        return scope.getOrAsync({ fetchFont(font) }, font).await()
    }

    private suspend fun fetchFont(font: FontDescriptor): Source {
        // Asset fonts win outright; only after that are the descriptor's file names requested from
        // the eager cache, and getUrlFont succeeds only if a file path is already available for
        // one of them.
        if (findFont(font) != null) return Source.ASSETS

        for (name in font.getFontNames()) {
            eagerFileCache.fetchFile(name, JGOEagerFileCache.Scope.FONTS)
        }

        if (getUrlFont(font) != null) return Source.URL
        // Families outside fontFamilies never reach the provider.
        if (!fontFamilies.contains(font.family)) return Source.NOT_FOUND

        var result = googleFontResults[font]
        if (result == null) {
            val params = mutableListOf(
                "name" to font.family
            )
            if (font.weight != JGOFontParams.FontWeight.NORMAL) {
                params.add("weight" to font.weight.value.toString())
            }
            if (font.italic) {
                params.add("italic" to "1")
            }
            params.add("besteffort" to "true")

            // For an italic font with a non-NORMAL weight, the pairs are name, weight, italic=1
            // and besteffort=true, in that order; any %20 the encoder writes for a space in the
            // family name is put back as a literal space.
            val query = UrlUtils.formUrlEncode(params).replace("%20", " ")
            val request = FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs)

            val typeface = suspendCoroutine<Typeface> { cont ->
                val callback = object : FontsContractCompat.FontRequestCallback() {
                    // Request failed; reason 1 is remembered as an empty result
                    override fun onTypefaceRequestFailed(reason: Int) {
                        // Only reason 1 is cached as a miss, and the exception still propagates
                        // out of fetchFont for this call; any other reason leaves no entry, so the
                        // next fetch asks the provider again.
                        if (reason == 1) {
                            googleFontResults[font] = Optional.empty()
                        }
                        cont.resumeWithException(
                            RuntimeException(
                                "Error $reason loading font $font querying '$query'"
                            )
                        )
                    }

                    // Typeface retrieved
                    override fun onTypefaceRetrieved(typeface: Typeface) {
                        cont.resume(typeface)
                    }
                }
                FontsContractCompat.requestFont(
                    context.applicationContext,
                    request,
                    callback,
                    handler
                )
            }

            // Optional.of always holds the typeface here, so this path ends with a present result
            // and triggers the family rebuild.
            result = Optional.of(typeface).map<Font> { TypefaceFont(
                style = if (font.italic) 1 else 0,
                weight = font.weight.toFontWeight(),
                typeface = it
            )}
            googleFontResults[font] = result
            if (result.isPresent) {
                updateCacheAfterSuccessfulFontLoad(font)
            }
        }

        return if (result.isPresent) {
            Source.GOOGLE
        } else {
            Source.NOT_FOUND
        }
    }

    /**
     * The asset folder is listed once a listing succeeds, under lock so that concurrent callers
     * don't build the families twice.
     */
    fun getAssetFamilies(): Map<String, FontListFontFamily> {
        lock.withLock {
            if (assetFamilies == null) {
                assetFamilies = context.assets.list("fonts")?.let {
                    buildAssetFamilies(it)
                }
            }
            return assetFamilies.orEmpty()
        }
    }

    /**
     * Each asset file name is parsed into a descriptor and loaded as an asset Font; a file whose
     * Font construction throws is logged and skipped. Every loaded font also triggers a family
     * rebuild, which re-enters the lock already held by getAssetFamilies.
     */
    private fun buildAssetFamilies(assetList: Array<String>): Map<String, FontListFontFamily> {
        val fontsToLoad = assetList.mapNotNull { filename ->
            val descriptor = FontDescriptor.fromFilename(filename)
            try {
                val weight = descriptor.weight.toFontWeight()
                val style = if (descriptor.italic) 1 else 0
                descriptor to Font(
                    "fonts/$filename",
                    context.assets,
                    weight,
                    FontStyle(style),
                    FontVariation.Settings(weight, FontStyle(style))
                ).also {
                    loadedFonts[descriptor] = it
                    updateCacheAfterSuccessfulFontLoad(descriptor)
                }
            } catch (e: Throwable) {
                logger.error(TAG, e) { "Error loading asset font $descriptor" }
                null
            }
        }
        // Fonts are grouped by family, and within each group only the first file seen for a
        // descriptor is kept, so two files parsing to the same descriptor don't both enter the
        // family.
        val families = fontsToLoad.groupBy {
            it.first.family
        }.mapValues { (_, fonts) ->
            FontFamily(fonts
                .distinctBy { it.first }
                .map { it.second }
            ) as FontListFontFamily
        }
        return families
    }

    /**
     * Matches exactly: the asset family must hold a font with the same weight and a style value of
     * 1 for italic or 0 for normal, with no fallback to the nearest weight.
     */
    fun findFont(font: FontDescriptor): Font? {
        val family = getAssetFamilies()[font.family] ?: return null
        return family.firstOrNull { x ->
            x.weight == font.weight.toFontWeight() && x.style.value == (if (font.italic) 1 else 0)
        }
    }

    private fun getUrlFont(font: FontDescriptor): Font? {
        lock.withLock {
            var cached = urlFonts[font]
            if (cached != null) return cached

            // Names are tried in order, and the first with a file path becomes the font. If a name
            // has only a cached path, the loop stops there and later names are not tried.
            for (name in font.getFontNames()) {
                val url = eagerFileCache.getFilePath(
                    name = name,
                    scope = JGOEagerFileCache.Scope.FONTS
                )
                if (url != null) {
                    val file = Uri.parse(url).toFile()
                    val weight = font.weight.toFontWeight()
                    val style = if (font.italic) 1 else 0
                    cached = Font(
                        file,
                        weight,
                        FontStyle(style),
                        FontVariation.Settings(weight, FontStyle(style))
                    )
                    urlFonts[font] = cached
                    updateCacheAfterSuccessfulFontLoad(font)
                    return cached
                }

                eagerFileCache.getCachedPath(
                    name = name,
                    scope = JGOEagerFileCache.Scope.FONTS
                )?.let {
                    logger.debug(TAG) { "Font has not yet been downloaded: $it" }
                    break
                }
            }
        }
        return null
    }

    /**
     * Order matters here: file fonts come before provider fonts, and provider fonts before asset
     * fonts. Because distinctBy keeps the first entry per descriptor, a descriptor present in
     * several maps uses the file version. Entries are copied with toList before filtering to this
     * family.
     */
    fun updateCacheAfterSuccessfulFontLoad(font: FontDescriptor) {
        lock.withLock {
            familyFonts[font.family] = FontFamily(
                (urlFonts.entries.toList().map { it.key to it.value } +
                    googleFontResults.entries.toList().mapNotNull { (key, value) ->
                        value.orElse(null)?.let { key to it }
                    } +
                    loadedFonts.entries.toList().map { it.key to it.value })
                    .filter { (k, _) -> k.family == font.family }
                    .distinctBy { (k, _) -> k }
                    .map { (_, v) -> v }
            ) as FontListFontFamily
            loadedDescriptors.add(font)
        }
    }

    /**
     * Wraps a typeface already obtained from the provider, so Blocking loading reads nothing when
     * Compose asks for the font.
     */
    class TypefaceFont(
        style: Int,
        override val weight: FontWeight,
        typeface: Typeface,
    ) : AndroidFont(
        FontLoadingStrategy.Blocking,
        TypefaceLoader(typeface),
        FontVariation.Settings(),
    ) {
        /**
         * Reports the requested weight and style so matching by weight and style sees them.
         */
        override val style = FontStyle(style)
    }

    /**
     * Returns the same held typeface on both the blocking and the suspending path, ignoring
     * context and font.
     */
    class TypefaceLoader(val typeface: Typeface) : AndroidFont.TypefaceLoader {
        override fun loadBlocking(
            context: Context,
            font: AndroidFont
        ) = typeface

        override suspend fun awaitLoad(context: Context, font: AndroidFont) = typeface
    }

    companion object {
        private const val TAG = "JGOFontLoader"

        /**
         * Serif monospace has no system family of its own and uses Monospace; UNKNOWN falls back
         * to SansSerif.
         */
        fun toFontFamily(category: JGOFontCategory): SystemFontFamily = when (category) {
            JGOFontCategory.SANS -> FontFamily.SansSerif
            JGOFontCategory.MONOSPACE -> FontFamily.Monospace
            JGOFontCategory.SERIF -> FontFamily.Serif
            JGOFontCategory.SERIF_MONOSPACE -> FontFamily.Monospace
            JGOFontCategory.UNKNOWN -> FontFamily.SansSerif
        }
    }
}
