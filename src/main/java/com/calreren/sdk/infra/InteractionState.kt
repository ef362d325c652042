package com.calreren.sdk.infra

/** The app's interaction state (view created, started, resumed) is kept in [LoadingState]. */
typealias InteractionState = LoadingState
