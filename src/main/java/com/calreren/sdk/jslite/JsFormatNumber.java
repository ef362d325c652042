/*
 * Formats the captured Money amount for script callers. call takes a locale from the first
 * argument and falls back to the resolver's environment locale. It takes options from the second
 * argument, given as a Map or a JSON object string. The options map, the Money value and the
 * locale go to NumberFormatOptionsFactory.create, and the resolver's localization object formats
 * the result.
 */
package com.calreren.sdk.jslite;

import com.calreren.sdk.infra.JGOLocale;
import com.calreren.sdk.infra.PhoneNumberFormatter;
import com.calreren.sdk.parsers.JGOExpressionContext;
import com.calreren.sdk.parsers.JGOJsonSerialization;
import com.calreren.sdk.util.JGONumberFormatOptions;
import com.calreren.sdk.util.Money;

import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public final class JsFormatNumber implements JsCallable {

    /**
     * Supplies both the fallback environment locale and the localization object that produces the
     * output.
     */
    public final JsGlobalResolver scope;

    /**
     * Amount passed to the options factory on every call; arguments never replace it.
     */
    public final Money formatter;

    @Override
    public final Object call(final JGOExpressionContext context, final List<?> args) {
        // The first argument is read as locale text via toString(). A missing value, or text the
        // parser rejects, falls back to the environment locale.
        final Object amountArg = kotlin.collections.CollectionsKt.getOrNull(args, 0);
        final JsGlobalResolver scope = this.scope;
        JGOLocale locale;
        if (amountArg != null) {
            final String s = amountArg.toString();
            if (s != null) {
                locale = JGOLocale.LocaleParser.parse(s);
                if (locale == null) {
                    locale = scope.environment.getLocale();
                }
            }
            else {
                locale = scope.environment.getLocale();
            }
        }
        else {
            locale = scope.environment.getLocale();
        }
        final PhoneNumberFormatter phoneFormatter = scope.localization;
        final Object p1 = kotlin.collections.CollectionsKt.getOrNull(args, 1);
        Map<?, ?> optMap;
        if (p1 instanceof Map) {
            optMap = (Map<?, ?>) p1;
        }
        else if (p1 instanceof String) {
            // String options are parsed as JSON, and only a JSON object becomes a map; arrays or
            // primitives give null options.
            final JsonElement jsonElement = JGOJsonSerialization.Companion.parseJsonElement((String) p1);
            JsonObject jsonObject;
            if (jsonElement instanceof JsonObject) {
                jsonObject = (JsonObject) jsonElement;
            }
            else {
                jsonObject = null;
            }
            // The JSON object is converted to a plain map so both option forms reach the factory
            // as the same type.
            optMap = ((jsonObject != null) ? com.calreren.sdk.util.ValueConversionExtensionsKt.toPlainMap(jsonObject) : null);
        }
        else {
            // Any other type, including a missing second argument, passes null options to the
            // factory.
            optMap = null;
        }
        return phoneFormatter.formatWithOptions(JGONumberFormatOptions.NumberFormatOptionsFactory.create((Map) optMap, formatter, locale));
    }

    public JsFormatNumber(final JsGlobalResolver scope, final Money formatter) {
        this.scope = scope;
        this.formatter = formatter;
    }
}
