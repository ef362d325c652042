/*
 * Holds the application context and the activity interactor together, so both can be passed as one
 * value.
 */
package com.calreren.sdk.android

import android.content.Context
import com.calreren.sdk.infra.JGOAndroidActivityInteractor

class InteractorContext(
    val appContext: Context,
    val activityInteractor: JGOAndroidActivityInteractor,
)
