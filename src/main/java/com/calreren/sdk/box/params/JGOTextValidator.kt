/*
 * Defines the text checks a form field runs, built from a validators string plus allowedChars and
 * maxLength settings. createValidators parses "key: value" pairs with a regex, folds length and
 * numeric bounds into single range validators, builds character-class, regex and cross-field
 * validators, and reports unreadable input through onError. Each validator answers validate for a
 * value and supplies a user-facing message. MatchesValidator uses ValidationContext to read
 * another field's current value from the same form.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.FormFieldBox
import com.calreren.sdk.box.JGOFormSubmitter
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.CharacterClass
import com.calreren.sdk.util.toNumber

@Suppress("MaxLineLength")
sealed class JGOTextValidator(val type: String) {
    companion object {
        /**
         * key-value pairs are separated by a comma
         */
        private val validatorPattern = Regex("([^:,\\[]+)\\s*:\\s*(\\[.*\\]|[^:]+)\\s*(,|$)")

        /**
         * Pairs are produced lazily as the sequence is iterated, with keys and values trimmed;
         * text that fits no pair is skipped without any error.
         */
        fun parseValidatorPairs(text: String): Sequence<Pair<String, String>> =
            validatorPattern.findAll(text).map {
                val key = it.groupValues[1].trim()
                val value = it.groupValues[2].trim()
                Pair(key, value)
            }

        /**
         * Builds the validators of a form text field from its validators text ("key: value" pairs
         * keyed by JGOTextValidationType), its allowedChars and its maxLength (negative = none).
         * minLength/maxLength make one LengthValidator, minValue/maxValue one ValueRangeValidator.
         * An unknown key or an unreadable value is passed to onError and skipped.
         */
        fun createValidators(
            text: String?,
            allowedChars: String,
            maxLength: Int,
            onError: (String) -> Unit
        ): List<JGOTextValidator> {
            val result = ArrayList<JGOTextValidator>()
            var minLen: Int? = null
            // A maxLength key in the text replaces this seed value, since later assignments win.
            var maxLen: Int? = maxLength.takeIf { it >= 0 }
            var minValue: Double? = null
            var maxValue: Double? = null
            for ((key, value) in parseValidatorPairs(text ?: "")) {
                when (key) {
                    // For repeated keys the last one wins; an unreadable number is reported and
                    // sets that bound to null.
                    JGOTextValidationType.MINLENGTH.jsonValue -> minLen = value.toIntOrNull() ?: null.also { onError("$key: $value") }
                    JGOTextValidationType.MAXLENGTH.jsonValue -> maxLen = value.toIntOrNull() ?: null.also { onError("$key: $value") }
                    JGOTextValidationType.MINVALUE.jsonValue -> minValue = value.toDoubleOrNull() ?: null.also { onError("$key: $value") }
                    JGOTextValidationType.MAXVALUE.jsonValue -> maxValue = value.toDoubleOrNull() ?: null.also { onError("$key: $value") }
                    // required takes exactly one character class, while allowed accepts one class
                    // or a list via parseCharsets; a regex that fails to compile is caught and
                    // reported.
                    JGOTextValidationType.REQUIRED.jsonValue ->
                        CharacterClass.parse(value)?.let { result.add(RequiredValidator(it)) } ?: onError("$key: $value")
                    JGOTextValidationType.ALLOWED.jsonValue ->
                        parseCharsets(value)?.let { result.add(AllowedCharsets(it)) } ?: onError("$key: $value")
                    JGOTextValidationType.REGEX.jsonValue ->
                        runCatching { Regex(value) }.getOrNull()?.let { result.add(RegexValidator(it)) } ?: onError("$key: $value")
                    // The value is another field's id and is not checked here, so this key never
                    // reports an error.
                    JGOTextValidationType.MATCHES.jsonValue -> result.add(MatchesValidator(value))
                    else -> onError("unknown validator $key")
                }
            }
            // allowedChars adds its own AllowedCharsets, separate from any allowed key in the
            // text.
            if (allowedChars.isNotEmpty()) {
                parseCharsets(allowedChars)?.let { result.add(AllowedCharsets(it)) } ?: onError("allowedChars: $allowedChars")
            }
            // Missing bounds are widened: only maxLength 10 gives LengthValidator(0, 10), and only
            // minLength 3 gives (3, Int.MAX_VALUE).
            if (minLen != null || maxLen != null) result.add(LengthValidator(minLen ?: 0, maxLen ?: Int.MAX_VALUE))
            // -Double.MAX_VALUE is the lowest finite double, used as the missing lower bound;
            // without either bound no validator is added.
            if (minValue != null || maxValue != null) result.add(ValueRangeValidator(minValue ?: -Double.MAX_VALUE, maxValue ?: Double.MAX_VALUE))
            return result
        }

        /** One class name or bracketed set, or else a comma list of names; null if any is unknown. */
        private fun parseCharsets(value: String): Set<CharacterClass>? =
            CharacterClass.parse(value)?.let { setOf(it) }
                ?: value.removePrefix("[").removeSuffix("]").split(',').map { CharacterClass.parse(it.trim()) ?: return null }.toSet()
    }

    /** The validator's message, as the validation attribute lists it. */
    fun describe(): String? = message()

    abstract fun validate(value: String, context: ValidationContext): Boolean

    abstract fun message(): String?

    class LengthValidator(val min: Int, val max: Int) : JGOTextValidator("length") {
        override fun validate(value: String, context: ValidationContext): Boolean {
            // Both bounds are inclusive: with min 2 and max 4, lengths 2 through 4 pass.
            return value.length in min..max
        }

        override fun message(): String? {
            // Order matters: min 0 is checked first, so (0, 5) reads "at most 5"; (3, 10) reads
            // "between"; with an unbounded max, min 1 reads as required and any other min reads
            // "at least".
            return when {
                min == 0 -> "May be at most $max characters."
                min == max -> "Must be exactly $min characters."
                max < Int.MAX_VALUE -> "Must be between $min to $max characters."
                min == 1 -> "This field is required"
                else -> "Must be at least $min characters."
            }
        }
    }

    class ValueRangeValidator(val min: Double, val max: Double) : JGOTextValidator("value") {
        override fun validate(value: String, context: ValidationContext): Boolean {
            // Text that toNumber cannot read fails, and both bounds are inclusive.
            val numericValue = value.toNumber()?.toDouble()
            return numericValue != null && numericValue <= max && min <= numericValue
        }

        override fun message(): String? {
            return when {
                // These sentinels mark a bound that createValidators left open.
                max >= Double.MAX_VALUE -> "Value must be at least $min."
                min <= -Double.MAX_VALUE -> "Value may be at most $max."
                else -> "Value must be between $min and $max."
            }
        }
    }

    class RequiredValidator(val charset: CharacterClass) :
        JGOTextValidator(JGOTextValidationType.REQUIRED.jsonValue) {
        override fun validate(value: String, context: ValidationContext): Boolean {
            // An empty value fails, since it holds no matching character.
            return value.any { charset.matches(it) }
        }

        override fun message(): String {
            return "Requires one or more ${charset.describe()}."
        }
    }

    class RegexValidator(val regex: Regex) : JGOTextValidator(JGOTextValidationType.REGEX.jsonValue) {
        override fun validate(value: String, context: ValidationContext): Boolean {
            return regex.matches(value)
        }

        override fun message(): String? {
            return "Must match the given format."
        }
    }

    class AllowedCharsets(val charsets: Set<CharacterClass>) : JGOTextValidator(JGOTextValidationType.ALLOWED.jsonValue) {
        override fun validate(value: String, context: ValidationContext): Boolean {
            // Each character must match at least one class; an empty value passes.
            return value.all { char -> charsets.any { it.matches(char) } }
        }

        override fun message(): String {
            return "May only include ${charsets.joinToString(","){ it.describe() }}."
        }
    }

    class MatchesValidator(val formFieldId:String): JGOTextValidator(JGOTextValidationType.MATCHES.jsonValue) {
        override fun validate(value: String, context: ValidationContext): Boolean {
            // findValue returns null when no enabled field has the id, and a null never equals the
            // String value, so the check fails.
            return value == context.findValue(formFieldId)
        }

        override fun message(): String {
            return when {
                formFieldId.contains("password", ignoreCase = true) -> "Passwords must match"
                formFieldId.contains("PIN", ignoreCase = true) -> "PINs must match"
                else -> "Fields must match"
            }
        }
    }

    class ValidationContext(val box:FormFieldBox, val context: JGOExpressionContext) {
        fun findValue(id:String):String? {
            // The box's evaluated formId limits the search to that form's fields within the box's
            // scene.
            val sceneToSearch = box.formId.evaluate(context)
            val fields = JGOFormSubmitter.findAllFields(
                scene = box.params.scene,
                formId = sceneToSearch,
                context = context
            )

            // Takes the first enabled field with the id; disabled fields with that id are skipped.
            val box = fields.find { (fieldId,box) ->
                fieldId == id && box.enabled.evaluate(context)
            }?.second
            return box?.getEffectiveValue(context)
        }
    }
}
