/*
 * Builds the Compose UI for the main activity and acts as the app view that the view model drives.
 * setActivityContent installs the composition, creates one AppViewState and attaches it to the
 * view model. The view model then pushes the root, the tray scene, the loading overlay and the
 * tray state into that object's snapshot state, which the composables read. On every composition,
 * rootLayoutSideEffects writes the measured size, insets and keyboard state back into the view
 * model's viewport variables. Tray scene changes and drawer open/close run on the composition's
 * coroutine scope, serialised by a mutex.
 */
package com.calreren.sdk.android.ui.compose

import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.DrawerState
import androidx.compose.material.fork.ModalDrawerWrapContent
import com.calreren.sdk.ui.OverlayStateHolder.OverlayState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.LocalImageLoader
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.ProvideWindowInsets
import com.calreren.sdk.R as AppR
import com.calreren.sdk.android.InteractorContext as JGOAndroidAutofill
import com.calreren.sdk.android.JGOAndroidDisplay
import com.calreren.sdk.android.notifications.JGOFirebaseMessaging
import com.calreren.sdk.android.ui.JGODialogRenderer
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.ui.RootViewModel as JGOAppRoot
import com.calreren.sdk.ui.JGOAppView
import com.calreren.sdk.ui.JGOAppViewModel
import com.calreren.sdk.ui.RootSceneViewModel as JGOSceneRoot
import com.calreren.sdk.ui.Splash as JGOSplashRoot
import com.calreren.sdk.box.ViewportVariables
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.ui.TraySceneViewModel as JGOTrayScene
import com.calreren.sdk.ui.SystemBarTheme
import com.calreren.sdk.ui.compose.renderLayer
import com.calreren.sdk.ui.compose.CalrerenLoadingOverlay
import com.calreren.sdk.ui.compose.CalrerenRoot
import com.calreren.sdk.util.orFalse
import com.calreren.sdk.util.withLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Top-level layout for the root JGOMainActivity. The responsibility of this view is to
 *
 * - ensure we use the appropriate theme
 * - show the current root
 * - handle showing/hiding the tray
 */
@OptIn(ExperimentalMaterialApi::class)
class JGOMainComposeLayout(
    private val activity: JGOMainActivity,
    private val appViewModel: JGOAppViewModel,
    private val autofill: JGOAndroidAutofill,
    private val activityInteractor: JGOAndroidActivityInteractor,
    private val firebaseMessaging: JGOFirebaseMessaging,
    private val logger: JGOLogger,
    private val display: JGOAndroidDisplay,
    private val coilImageLoader: ImageLoader,
    private val isFullscreen: Boolean,
    val dialogRenderer: JGODialogRenderer?,
) {
    /**
     * Stacks the drawer-wrapped root, the loading overlay and, unless fullscreen, a navigation bar
     * scrim, so later children draw on top of earlier ones. Window inset animations are turned
     * off, so the inset values read below change in one step rather than frame by frame.
     */
    @Composable
    fun content(appViewState: AppViewState) {
        ProvideWindowInsets(windowInsetsAnimationsEnabled = false) {
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize().background(Color.White),
            ) {
                // Runs on every recomposition of this box, so the viewport variables follow each
                // new constraint or inset value.
                rootLayoutSideEffects(constraints)
                val drawerState = appViewState.drawerState
                val trayScene = appViewState.trayScene
                // Gestures are enabled only while a tray scene is set, because setTrayScene sets
                // trayOpen from whether the scene is null. With no scene, NaN is passed as the
                // drawer width.
                ModalDrawerWrapContent(
                    drawerContent = { drawerContent(appViewState.trayScene) },
                    drawerState = drawerState,
                    gesturesEnabled = appViewState.trayOpen,
                    drawerWidth = trayScene?.drawerWidth ?: Float.NaN,
                    content = { CalrerenRoot(appViewState.rootState) },
                )
                CalrerenLoadingOverlay(appViewState.loadingIndicator)
                val root = appViewState.rootState
                // The scrim is skipped in fullscreen, and also until the first root arrives, since
                // it needs that root's navigation bar theme.
                if (!isFullscreen && root != null) {
                    navBarScrim(root.navigationBarTheme)
                }
                val focusManager = LocalFocusManager.current
                // snapshotFlow emits only distinct values, so tray visibility is reported once per
                // open/closed transition, plus once at start with the initial closed value. Focus
                // is cleared on opening, so a focused field in the root does not keep the keyboard
                // up behind the tray.
                LaunchedEffect(drawerState) {
                    snapshotFlow { drawerState.currentValue == DrawerValue.Open }
                        .collect { open ->
                            if (open) {
                                focusManager.clearFocus(false)
                                appViewModel.tray.setVisible(true)
                            } else {
                                appViewModel.tray.setVisible(false)
                            }
                        }
                }
                // Clears focus at start and each time a different root is set.
                LaunchedEffect(Unit) {
                    snapshotFlow { appViewState.rootState }
                        .collect { focusManager.clearFocus(false) }
                }
            }
        }
    }

    @Composable
    private fun drawerContent(tray: JGOTrayScene?) {
        // An empty Box keeps the drawer slot filled when there is no tray scene.
        if (tray == null) {
            Box {}
        } else {
            renderLayer(tray.rootBox)
        }
    }

    /**
     * Draws a strip at the bottom edge, as tall as the navigation bar inset, in white or black to
     * match the root's bar theme. Its height drops to zero while the keyboard is visible. Like
     * rootLayoutSideEffects, it also stores the current pixel density on the display.
     */
    @Composable
    fun BoxScope.navBarScrim(navigationBarTheme: SystemBarTheme) {
        val density = LocalDensity.current
        display.scenePixelDensity = density.density
        val insets = LocalWindowInsets.current
        val navBarHeight = if (insets.ime.isVisible) {
            0.dp
        } else {
            with(density) { insets.navigationBars.bottom.toDp() }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(navBarHeight)
                .align(Alignment.BottomCenter)
                .background(
                    when (navigationBarTheme) {
                        SystemBarTheme.LIGHT -> Color.White
                        SystemBarTheme.DARK -> Color.Black
                    }
                ),
        )
    }

    @Composable
    private fun rootLayoutSideEffects(constraints: Constraints) {
        val density = LocalDensity.current
        val insets = LocalWindowInsets.current
        display.scenePixelDensity = density.density
        val navBarHeight = if (insets.ime.isVisible) {
            0.dp
        } else {
            with(density) { insets.navigationBars.bottom.toDp() }
        }
        // Worked example at density 3, with a 2400 px max height and no keyboard: height is 800
        // dp. A 144 px nav bar inset gives a 48 dp navBarHeight, so viewportHeight is 752 dp. If
        // the keyboard's bottom inset is 900 px, height is 500 dp and navBarHeight is 0, so
        // viewportHeight is 500 dp.
        val width = with(density) { constraints.maxWidth.toDp() }
        // The keyboard and, unless fullscreen, the navigation bar are taken off the usable height.
        val height = with(density) { constraints.maxHeight.toDp() } -
            with(density) { insets.ime.bottom.toDp() }
        val viewportHeight = height - (if (isFullscreen) 0.dp else navBarHeight)

        val viewport = appViewModel.viewport
        // Every viewport write passes true for both flags, which through update means setValue is
        // called with notify and updateTimestamp enabled.
        viewport.width.update(width.value, true, true)
        viewport.height.update(viewportHeight.value, true, true)
        // Large display needs the current portrait value to be true and a width of at least 1024
        // dp, so a wide landscape layout does not set it.
        val largeDisplay = viewport.portrait.current().orFalse() && width >= 1024.dp
        viewport.largeDisplay.update(largeDisplay, true, true)

        val navBarTop = with(density) { insets.navigationBars.top.toDp() }
        val navBarLeft = with(density) { insets.navigationBars.left.toDp() }
        val navBarRight = with(density) { insets.navigationBars.right.toDp() }
        // In fullscreen the nav bar height is reported as a bottom inset, because it was not taken
        // off the viewport height. Otherwise the inset is 0, and navBarVisible is then false.
        val navBarBottom = if (isFullscreen) navBarHeight else 0.dp
        viewport.navBarLeft.update(navBarLeft.value, true, true)
        // navBarStart always receives the left inset value, also under right-to-left layouts.
        viewport.navBarStart.update(navBarLeft.value, true, true)
        viewport.navBarTop.update(navBarTop.value, true, true)
        viewport.navBarRight.update(navBarRight.value, true, true)
        viewport.navBarBottom.update(navBarBottom.value, true, true)
        viewport.navBarVisible.update(navBarBottom > 0.dp, true, true)
        viewport.keyboardVisible.update(insets.ime.isVisible, true, true)
    }

    /**
     * Must be called on the activity after it is created, since it replaces the activity's content
     * with this composition.
     */
    fun setActivityContent() {
        logger.debug("JGOMainComposeLayout") { "setActivityContent()" }
        activity.setContent {
            CompositionLocalProvider(LocalLogger provides logger) {
                val scope = rememberCoroutineScope()
                // Keyed on appViewModel, so the state is created and attached once and survives
                // recompositions. The coroutine scope it keeps is cancelled when the composition
                // leaves.
                val appViewState = remember(appViewModel) {
                    AppViewState(scope).also { appViewModel.attach(it) }
                }
                MaterialTheme {
                    CompositionLocalProvider(LocalImageLoader provides coilImageLoader) {
                        content(appViewState = appViewState)
                    }
                }
                // When the composition is disposed, the view model's subscriptions and dialogs are
                // reset, so nothing keeps reporting to the detached state.
                DisposableEffect(appViewModel) {
                    onDispose {
                        appViewModel.subscriptions.reset()
                        appViewModel.dialogs.reset()
                    }
                }
            }
        }
    }

    /**
     * Holds the view state as Compose snapshot state, so any write from the view model triggers
     * recomposition of the readers in content. The setters are private, which keeps the JGOAppView
     * methods below as the only writers.
     */
    inner class AppViewState(private val scope: CoroutineScope) : JGOAppView {
        /** The layout this state belongs to; attach hands its dialog renderer to the dialogs. */
        val layout: JGOMainComposeLayout get() = this@JGOMainComposeLayout

        var rootState: JGOAppRoot? by mutableStateOf(null)
            private set
        @set:JvmName("putTrayScene")
        var trayScene: JGOTrayScene? by mutableStateOf(null)
            private set
        var trayOpen: Boolean by mutableStateOf(false)
            private set
        @set:JvmName("putLoadingIndicator")
        var loadingIndicator: OverlayState by mutableStateOf(OverlayState.Hidden)
            private set
        /**
         * A single DrawerState is shared by the drawer composable and the suspend open/close calls
         * here.
         */
        val drawerState: DrawerState = DrawerState(DrawerValue.Closed)
        /**
         * Held by both setTrayScene and setTrayState, so a close and the following scene removal
         * cannot interleave with an open.
         */
        private val mutex = Mutex()

        override fun setLoadingIndicator(indicator: OverlayState) {
            logger.debug("JGOMainComposeLayout") {
                "setLoadingIndicator($indicator)"
            }
            loadingIndicator = indicator
        }

        override fun setTrayScene(scene: JGOTrayScene?) {
            logger.debug("JGOMainComposeLayout") {
                "setTrayScene($scene)"
            }
            // trayOpen changes at once, but trayScene changes only inside the coroutine. Gestures
            // can therefore be disabled before the drawer has finished closing.
            trayOpen = scene != null
            scope.launch {
                mutex.withLock {
                    if (scene != null) {
                        trayScene = scene
                        scene.onShown()
                    } else {
                        // Close the drawer before dropping its scene.
                        drawerState.close()
                        // drawerState.close suspends until the close animation ends, so the drawer
                        // content stays rendered while it slides out.
                        trayScene = null
                    }
                }
            }
        }

        override fun clearWebData() {
            // Delete all web storage and cookies.
            WebStorage.getInstance().deleteAllData()
            // Cookies are removed with no completion callback, and flush then asks the cookie
            // store to persist its current state.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

        override fun setFullBrightness(open: Boolean) {
            val window = activity.window
            val lp = activity.window.attributes
            // FULL forces maximum brightness for this window, and NONE returns to the user's
            // brightness setting. The attributes must be assigned back for the window to apply
            // them.
            lp.screenBrightness = (
                if (open) { WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL } else {
                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                })
            window.attributes = lp
        }

        override fun setRoot(root: JGOAppRoot?) {
            logger.debug("JGOMainComposeLayout") {
                "setRoot($root) started..."
            }

            // Window setup happens before rootState changes, so the orientation request and
            // background are in place when the new root first composes.
            if (root is JGOSceneRoot) {
                activity.requestedOrientation = when (root.orientation) {
                    JGOOrientationType.LANDSCAPE ->
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    JGOOrientationType.ANY ->
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                    JGOOrientationType.PORTRAIT ->
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }

                val orientation = root.orientation
                val viewport = appViewModel.viewport
                val portrait = viewport.portrait
                // Wide mode is updated only when the current orientation already matches the
                // requested lock. For example, if portrait is true and the lock is PORTRAIT,
                // updateWideMode(false) is called. ANY never triggers it, and neither does a
                // mismatch, where the rotation itself will later change the viewport.
                val shouldUpdateOrientation = if (portrait.current().orFalse()) {
                    orientation == JGOOrientationType.PORTRAIT
                } else {
                    orientation == JGOOrientationType.LANDSCAPE
                }
                if (shouldUpdateOrientation) {
                    viewport.updateWideMode(!portrait.current().orFalse())
                }
                // A scene root clears the window background, while a splash root shows the splash
                // drawable behind its content.
                activity.window.setBackgroundDrawable(null)
            } else if (root is JGOSplashRoot) {
                JGOAndroidDisplay.setSystemBarThemes(
                    activity,
                    root.statusBarTheme,
                    root.navigationBarTheme
                )
                activity.window.setBackgroundDrawableResource(AppR.drawable.jgo_splash_composite)
            }

            rootState = root

            if (root is JGOSceneRoot) {
                root.onShown()
                // autofill.commit is called only on Android 8.0 (API 26) and later, where the
                // platform autofill framework exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    autofill.commit()
                }
                activityInteractor.apply {
                    // Any result still pending from an earlier activity interaction is cancelled
                    // and dropped under the interactor's lock when a new scene is shown.
                    lock.withLock {
                        pendingResult?.cancel(null)
                        pendingResult = null
                    }
                }
                firebaseMessaging.apply {
                    // Notifications are keyed per scene and content. For example, templateId 12
                    // with contentId 7 gives "scene:12+content:7", and every notification id under
                    // that key is cancelled once the scene is shown.
                    val serviceName = "scene:${root.sceneId}+content:${root.contentId}"
                    notifications.getNotificationIds(serviceName).forEach {
                        notifications.cancelNotification(it, serviceName)
                    }
                }
                JGOAndroidDisplay.setSystemBarThemes(
                    activity,
                    root.statusBarTheme,
                    root.navigationBarTheme
                )
            }
        }

        override fun setTrayState(open: Boolean) {
            logger.debug("JGOMainComposeLayout") {
                "setTrayState($open)"
            }
            // Runs on the composition scope, so calls made after the composition is disposed do
            // not move the drawer.
            scope.launch {
                mutex.withLock {
                    if (open) {
                        // Opens with the drawer's default animation.
                        drawerState.open()
                    } else {
                        drawerState.close()
                    }
                }
            }
        }
    }

    companion object
}

/**
 * File-private aliases that map the names used above onto the view model's and scene members.
 */
private val JGOAppViewModel.viewport: ViewportVariables get() = rootLayoutSpec
private val ViewportVariables.keyboardVisible get() = softKeyboardVisible
private val ViewportVariables.navBarLeft get() = insetLeft
private val ViewportVariables.navBarTop get() = insetTop
private val ViewportVariables.navBarRight get() = insetRight
private val ViewportVariables.navBarBottom get() = insetBottom
private val ViewportVariables.largeDisplay get() = isTablet
/**
 * Returns a new object on each access whose current() negates isLandscape. It yields null when
 * isLandscape's default value is not a Boolean.
 */
private val ViewportVariables.portrait get() = object { fun current() = (isLandscape.current() as? Boolean)?.not() }
private fun <T> Variable<T>.current(): T? = evaluateDefault()
/**
 * Maps the two flags onto setValue's notify and updateTimestamp parameters in that order.
 */
internal fun Variable<*>.update(value: Any?, writeToSettings: Boolean, writeToDb: Boolean) =
    setValue(value, notify = writeToSettings, updateTimestamp = writeToDb)
private val JGOSceneRoot.orientation get() = orientationLock
private val JGOSceneRoot.sceneId get() = templateId
private fun JGOSceneRoot.onShown() = onLayoutCreated()
private fun JGOTrayScene.onShown() = onLayoutCreated()
private val JGOTrayScene.drawerWidth get() = width
