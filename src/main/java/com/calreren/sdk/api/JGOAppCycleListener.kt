package com.calreren.sdk.api

/**
 * Receives the app's lifecycle events from the lifecycle bus (AppCycleObservable). AppCycleAdapter
 * gives every event an empty body.
 */
interface JGOAppCycleListener {
    fun onAppStarted()
    fun onViewCreated()
    fun onViewStarted()
    fun onViewResumed()
    fun onContentResumed()
    fun onViewPaused()
    fun onViewStopped()
    fun onViewDestroyed()
    fun onAllViewsStopped()
    fun onClearAppData()
}
