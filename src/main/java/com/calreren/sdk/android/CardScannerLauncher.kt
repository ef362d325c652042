/*
 * Runnable that starts JGOCardScannerActivity for a result and passes the regex as the "regex"
 * extra. The result comes back to the activity under JGOMainActivity.REQUEST_CODE_AWAIT.
 */
package com.calreren.sdk.android

import android.content.Intent
import com.calreren.sdk.android.ui.JGOCardScannerActivity
import com.calreren.sdk.android.ui.JGOMainActivity

class CardScannerLauncher(val scanners: JGOAndroidScanners, val regex: Regex): Runnable {
    override fun run() {
        val activity = scanners.activity
        val intent = Intent(activity, JGOCardScannerActivity::class.java).putExtra("regex", regex)
        activity.startActivityForResult(intent, JGOMainActivity.REQUEST_CODE_AWAIT)
    }
}
