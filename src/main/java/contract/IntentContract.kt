/*
 * Passes a caller-built Intent straight through and wraps the result code and Intent in an
 * ActivityResult, typed as Any.
 */
package contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult

class IntentContract : ActivityContract<Intent, Any>() {

    override fun createIntent(context: ComponentActivity, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): Any = ActivityResult(resultCode, intent)

}
