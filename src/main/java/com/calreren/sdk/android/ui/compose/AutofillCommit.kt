package com.calreren.sdk.android.ui.compose

import android.os.Build
import android.view.autofill.AutofillManager
import androidx.annotation.RequiresApi
import com.calreren.sdk.android.InteractorContext

/**
 * Tells the autofill framework that the current form is done, so it may offer to save what the
 * user typed. Does nothing while no activity is shown.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal fun InteractorContext.commit() {
    activityInteractor.activity?.getSystemService(AutofillManager::class.java)?.commit()
}
