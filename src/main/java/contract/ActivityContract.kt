/*
 * Defines how an activity launch is built and how its result is parsed. getSynchronousResult can
 * skip the launch but returns null by default.
 */
package contract

import android.content.Intent
import androidx.activity.ComponentActivity

abstract class ActivityContract<I, O> {

    abstract fun createIntent(context: ComponentActivity, input: I): Intent

    open fun getSynchronousResult(
        context: ComponentActivity,
        input: I,
    ): ContractResult<O>? {
        return null
    }

    class ContractResult<T>(val value: T)

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

}
