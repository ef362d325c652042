/*
 * Warms font and image caches for a scene before it is shown. preload starts font loading
 * concurrently, allows image-size loading up to 300 ms, then waits for the fonts to finish. Both
 * paths collect distinct assets from the scene's box tree and start one job per asset in the
 * executor's background scope. Per-asset errors are logged rather than rethrown, so one bad asset
 * does not stop the others.
 */
package com.calreren.sdk.assets

import com.calreren.sdk.box.BoxContent
import com.calreren.sdk.box.JGOAbstractFormTextBox
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.PersistentKeyCache
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

class JGOAssetPreloader(
    private val imageLoader: JGOImageSizeLoader,
    private val executor: JGOExecutor,
    private val logger: JGOLogger,
    private val provideFontLoader: JGOFontLoader,
    private val imageSizeRepository: PersistentKeyCache
) {
    suspend fun preload(scene: JGOScene) {
        coroutineScope {
            val fonts = async { preloadAllFonts(scene) }
            // Only image preloading is time-bounded. After 300 ms, waiting stops, but the image
            // jobs keep running because they belong to the executor's background scope, not this
            // one. Font loading has no limit and is awaited next.
            withTimeoutOrNull(300L) {
                preloadAllImages(scene)
            }
            fonts.await()
        }
    }

    private suspend fun preloadAllFonts(scene: JGOScene) {
        // Only text, text field and text area boxes are scanned. Their font attributes are
        // evaluated against the empty expression context, and boxes without font attributes
        // contribute nothing.
        val fonts = scene.box.tree.filter {
            it.boxType == JGOBoxType.TEXT ||
                    it.boxType == JGOBoxType.TEXTFIELD ||
                    it.boxType == JGOBoxType.TEXTAREA
        }.flatMap {
            val fontAttributes = (it as? JGOTextBox)?.fontAttributes
                ?: (it as? JGOAbstractFormTextBox)?.fontAttributes
            fontAttributes
                ?.evaluate(JGOExpressionContext.EMPTY)
                ?.resolveAssets()
                .orEmpty()
        }.distinct().toSet()
        if (fonts.isEmpty()) return
        logger.logVerbose("JGOAssetPreloader") { "Preloading ${fonts.size} fonts for scene ${scene.templateId}" }
        try {
            // Generic families such as "serif" are never sent to the font loader. They are matched
            // case-insensitively, but the logged font count still includes them.
            val jobs = fonts.filterNot {
                genericFontFamilies.contains(it.family.lowercase())
            }.map {
                // Each font gets its own job, and any Throwable inside it is caught and logged as
                // a warning. This way awaitAll does not fail because of a single font.
                executor.backgroundScope.async {
                    try {
                        val source = provideFontLoader.loadFont(it)
                        when (source) {
                            JGOFontLoader.Source.NOT_FOUND -> {
                                logger.warn("JGOAssetPreloader") { "Preload failed for $it: Font not found" }
                            }
                            else -> logger.logVerbose("JGOAssetPreloader") { "Preloaded $it from $source" }
                        }
                    } catch (e: Throwable) {
                        logger.warn("JGOAssetPreloader", e) { "Preload failed for $it" }
                    }
                }
            }
            jobs.awaitAll()
            logger.logVerbose("JGOAssetPreloader") { "Completed preloading ${fonts.size} fonts for scene ${scene.templateId}" }
        } catch (_: CancellationException) {
            logger.logVerbose("JGOAssetPreloader") { "Cancelled preloading ${fonts.size} fonts for scene ${scene.templateId}" }
        }
    }

    private suspend fun preloadAllImages(scene: JGOScene) {
        // Only image boxes whose source resolves to URL content are kept. Duplicate paths and
        // paths already present in imageSizeRepository are dropped, so cached sizes are not
        // fetched again.
        val images = scene.box.tree
            .filter { it.boxType == JGOBoxType.IMAGE }
            .mapNotNull { (it as? JGOImageBox)?.resolveImageSource()?.let { source ->
                if (source is BoxContent.UrlContent) source.path else null
            } }
            .distinct()
            .filterNot { imageSizeRepository.contains(it) }
            .toList()
        if (images.isEmpty()) return
        logger.logVerbose("JGOAssetPreloader") { "Preloading ${images.size} images for scene ${scene.templateId}" }
        try {
            val jobs = images.map {
                executor.backgroundScope.async {
                    try {
                        imageLoader.loadImageSize(it, true)
                        logger.logVerbose("JGOAssetPreloader") { "Preloaded $it" }
                    } catch (e: Throwable) {
                        logger.logVerbose("JGOAssetPreloader") { "Preload failed $it: $e" }
                    }
                }
            }
            jobs.awaitAll()
            logger.logVerbose("JGOAssetPreloader") { "Completed preloading ${images.size} images for scene ${scene.templateId}" }
        } catch (_: CancellationException) {
            logger.logVerbose("JGOAssetPreloader") { "Cancelled preloading ${images.size} images for scene ${scene.templateId}" }
        }
    }

    companion object {
        /**
         * Entries are lowercase because each family name is lowercased before it is checked
         * against this set.
         */
        private val genericFontFamilies = setOf(
            "sans",
            "sans-serif",
            "serif",
            "monospace",
            "cursive",
            "fantasy"
        )
    }
}
