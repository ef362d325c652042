/*
 * Builds the expression pipeline once at construction and exposes it through parse. The steps are
 * the type converter and JSON serialization, a composite lookup seeded with the global resolver,
 * the operators, the special-function lookup and finally the evaluator. The composite is passed
 * around before its handler list is complete, so the appends at the end of init must remain.
 */
package app.expression

import com.calreren.sdk.infra.DeviceInfoProvider2
import com.calreren.sdk.infra.IsoDateParser
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.LocaleManager
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.jslite.CompositeLookup
import com.calreren.sdk.jslite.ExpressionOperators
import com.calreren.sdk.jslite.JGOSpecialFunctionLookup
import com.calreren.sdk.jslite.JsGlobalResolver
import com.calreren.sdk.jslite.ObjectPropertyLookup
import com.calreren.sdk.monitor.CurrentTimeProvider
import com.calreren.sdk.monitor.ReadFlagResolver
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.TypeConverter

class ExpressionService(
    logger: JGOLogger,
    localization: PhoneNumberFormatter,
    timeProvider: CurrentTimeProvider,
    versionProvider: DeviceInfoProvider2,
    parser: ExpressionParser2,
    readFlagResolver: ReadFlagResolver,
    localeManager: LocaleManager,
    objectPropertyLookup: ObjectPropertyLookup
) : ExpressionParser
{
    private val evaluator: ExpressionEvaluator
    init {
        // This single converter is shared by the operators, the special-function lookup and the
        // evaluator.
        val serializer = TypeConverter(IsoDateParser(), logger)
        val jsonSerialize = JGOJsonSerialization(logger)
        val globalsLookupSet = CompositeLookup(JsGlobalResolver(
            localization,
            localeManager
        ))
        val functions = ExpressionOperators(
            localization,
            serializer,
            localeManager
        )
        // The special-function lookup receives the composite it will later be added to, which is
        // why it is appended only after being constructed.
        val specialFunctionLookup = JGOSpecialFunctionLookup(
            globalsLookupSet,
            readFlagResolver,
            timeProvider,
            versionProvider,
            jsonSerialize,
            functions,
            localization,
            serializer,
            localeManager
        )

        // The identifiers argument is the same composite instance that is extended below, so the
        // evaluator sees the handlers appended after this call.
        evaluator = ExpressionEvaluator(
            parser = parser,
            errors = logger,
            functions = functions,
            identifiers = globalsLookupSet,
            lookup = specialFunctionLookup,
            serializer = serializer
        )

        // After these appends, the handler list holds the global resolver, then the special
        // functions, then the object property lookup.
        globalsLookupSet.handlers.add(specialFunctionLookup)
        globalsLookupSet.handlers.add(objectPropertyLookup)
    }

    override fun parse(expression: String) = evaluator.parseExpression(expression)
}
