/*
 * Exposes a list of name and value-type pairs only through the read-only List interface.
 */
package app.serialization

import com.calreren.sdk.monitor.JGOVariableValueType
import kotlin.Pair

class ReadOnlyPairList(private val list: List<Pair<String, JGOVariableValueType<*>>>) : List<Pair<String, JGOVariableValueType<*>>> by list
