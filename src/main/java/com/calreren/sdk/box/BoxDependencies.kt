/*
 * Gathers the services and repositories that boxes share into one holder built by its constructor,
 * most of them exposed read-only exactly as passed in. On top of those it creates its own scene
 * mutex, so each holder has a separate lock. It also adds two getter aliases: attributeDispatcher
 * returns nodeContext and subscriptions returns sceneGlobals. Since these are getters, nothing
 * extra is stored, and both names reach the same objects as the underlying properties.
 */
package com.calreren.sdk.box

import app.JGOApp
import com.calreren.sdk.actiondata.ActionFactory
import com.calreren.sdk.android.ui.BoxRenderer
import com.calreren.sdk.assets.JGOCachePathResolver
import com.calreren.sdk.infra.BoxRuntime
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.JGOActionQueue
import com.calreren.sdk.infra.JGOHomeSceneTimeout
import com.calreren.sdk.infra.JGOLaunchUriHandler
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JavaScriptDataBuilder
import com.calreren.sdk.infra.LoadingState
import com.calreren.sdk.infra.SceneEvents
import com.calreren.sdk.monitor.ExpressionEvaluator
import com.calreren.sdk.network.JGOEagerFileCache
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.JGOSceneRepository
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.ActiveBoxTracker
import com.calreren.sdk.ui.OverlayStateHolder
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.TypeConverter
import app.expression.ExpressionParser
import app.expression.ExpressionService
import kotlinx.coroutines.sync.Mutex

/** Objects shared by boxes */
class BoxDependencies(
    val app: JGOApp,
    val logger: JGOLogger,
    val timeSource: Clock,

    val report: JGOReports,
    val deviceSettings: SettingsRepository,

    val sceneRepository: JGOSceneRepository,
    val variableRepository: JGOVariableRepository,
    val imageSizeRepository: PersistentKeyCache,

    val interactionState: LoadingState,
    actionParser: ActionFactory,
    val actionQueue: JGOActionQueue,
    val sceneStack: BoxRuntime,
    val layoutMeasurement: BoxRenderer,
    val eagerFileCache: JGOEagerFileCache,

    val bundledMedia: JGOCachePathResolver,
    val loading: OverlayStateHolder,

    val dataRequests: JavaScriptDataBuilder,
    val homeSceneTimeout: JGOHomeSceneTimeout,

    val urlFactory: ApiUrlBuilder,
    expressionParser: ExpressionService,
    val animator: JGOAnimator,

    val json: JGOJsonSerialization,
    val typeConverter: TypeConverter,
    val threads: DispatcherProvider,

    val executor: JGOExecutor,
    val rootLayoutSpec: ViewportVariables,

    val sceneGlobals: SceneGlobals,
    val launchUriHandler: JGOLaunchUriHandler?,
    val brightness: ActiveBoxTracker,
    val nodeContext: LoggerContext,
    val sceneLifecycleMonitor: SceneEvents,
    val timeProvider: ExpressionEvaluator
) {
    /**
     * The constructor takes an ExpressionService but stores it under the ExpressionParser type, so
     * callers see only that interface; this assignment compiles only because ExpressionService is
     * an ExpressionParser.
     */
    val expressionParser: ExpressionParser = expressionParser

    /** The scene mutex: animations read and change box state under it, one at a time. */
    val sceneMutex = Mutex()

    /** The boxes' attribute dispatcher: their logger and converter. */
    val attributeDispatcher: AttributeDispatcher get() = nodeContext

    /** The registry of boxes waiting for, or observing, global variables. */
    val subscriptions: SceneGlobals get() = sceneGlobals
}
