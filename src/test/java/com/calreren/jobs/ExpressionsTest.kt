/*
 * Exercises the SDK's expression engine directly: each check parses a source string with
 * scriptEngine.parse and evaluates it against an empty context, asking for a result of a given
 * value type. The cases cover operators, functions from the engine's table, number and date
 * formatting, how parse treats blank and malformed input, and what evaluation yields for unknown
 * names, short-circuit logic and NaN. No scene or activity is needed, only the started SDK.
 */
package com.calreren.jobs

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.start.Host
import com.calreren.start.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/** Job 8: JSLite expressions parsed and evaluated through the SDK's expression service. */
@RunWith(HostRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ExpressionsTest {
    companion object {
        /**
         * Runs once, before the first test.
         */
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    /**
     * parse returns null for input it cannot use, so the !! turns such a case into a
     * NullPointerException here; tests that expect null call parse directly. The context is always
     * empty, so no variable is in scope.
     */
    private fun <T> eval(source: String, type: JGONodeAttributeValueType<T>): T =
        Host.sdk().scriptEngine.parse(source)!!.evaluate(JGOExpressionContext.EMPTY, type, true)

    @Test fun `arithmetic, comparison and string concatenation`() {
        // Precedence takes 2 * 3 first, giving 1 + 6 = 7; the delta of 0.0 demands an exact
        // double.
        assertEquals(7.0, eval("1 + 2 * 3", JGONodeAttributeValueType.DoubleType), 0.0)
        // (10 - 4) / 2 is 3, which equals 3, and 1 > 2 is false, so both sides of && are true.
        assertEquals(true, eval("(10 - 4) / 2 == 3 && !(1 > 2)", JGONodeAttributeValueType.BooleanType))
        // Evaluation is left to right: 'a' + 'b' gives "ab", then adding 1 turns the number into
        // text, giving "ab1".
        assertEquals("ab1", eval("'a' + 'b' + 1", JGONodeAttributeValueType.StringType))
    }

    @Test fun `string methods from the function table`() {
        assertEquals(true, eval("'calreren'.startsWith('cal') && 'calreren'.endsWith('ren')", JGONodeAttributeValueType.BooleanType))
        assertEquals(false, eval("'calreren'.endsWith('cal')", JGONodeAttributeValueType.BooleanType))
        // stringReplace changes every comma, not only the first, and toUpperCase then applies to
        // its result.
        assertEquals("A-B-C", eval("stringReplace('a,b,c', ',', '-').toUpperCase()", JGONodeAttributeValueType.StringType))
    }

    @Test fun `number and date formatting`() {
        // toFixed rounds 3.14159 to two decimals and returns text.
        assertEquals("3.14", eval("(3.14159).toFixed(2)", JGONodeAttributeValueType.StringType))
        // With the plain 'currency' style and no currency named, the dollar sign is used.
        assertEquals("$12.50", eval("formatNumber(12.5, 'currency')", JGONodeAttributeValueType.StringType))
        // Formatting in UTC keeps the day as written whatever the machine's time zone; 'Y-m-d'
        // gives year, month and day joined by hyphens.
        assertEquals("2024-03-05", eval("formatDate('2024-03-05T10:00:00Z', 'Y-m-d', 'UTC')", JGONodeAttributeValueType.StringType))
    }

    @Test fun `currency formatting takes the option's currency and fails without one`() {
        // An options object can name the currency, which picks its symbol.
        assertEquals("€12.50", eval("formatNumber(12.5, {style: 'currency', currency: 'EUR'})", JGONodeAttributeValueType.StringType))
        // Without a currency the call yields null, read through AnyType so that null can come
        // back.
        assertNull(eval("formatNumber(12.5, {style: 'currency'})", JGONodeAttributeValueType.AnyType))
    }

    @Test fun `a leading caret is stripped and blank input gives no expression`() {
        // The caret and the surrounding spaces are dropped before parsing, leaving 1 + 1.
        assertEquals(2.0, eval("^ 1 + 1 ", JGONodeAttributeValueType.DoubleType), 0.0)
        assertNull(Host.sdk().scriptEngine.parse("  "))
    }

    @Test fun `a syntax error gives no expression`() {
        // Malformed source also gives null rather than an exception.
        assertNull(Host.sdk().scriptEngine.parse("1 + * ("))
    }

    @Test fun `an unknown identifier evaluates to the type's default`() {
        // An unknown name yields null, and reading a field of it also yields null instead of
        // throwing.
        assertNull(eval("noSuchName.field", JGONodeAttributeValueType.AnyType))
        // In arithmetic the unknown name turns the sum into NaN; assertEquals on doubles treats
        // NaN as equal to NaN.
        assertEquals(Double.NaN, eval("noSuchName + 1", JGONodeAttributeValueType.DoubleType), 0.0)
    }

    @Test fun `logical operators skip the side they do not need`() {
        // The right side is never read, because a true left side already decides ||, and a false
        // one decides &&.
        assertEquals(true, eval("true || noSuchName.field", JGONodeAttributeValueType.AnyType))
        assertEquals(false, eval("false && noSuchName.field", JGONodeAttributeValueType.AnyType))
    }

    @Test fun `NaN is never equal and a remainder by zero is NaN`() {
        // 0 / 0 is NaN on both sides, and NaN is unequal even to itself.
        assertEquals(false, eval("0 / 0 == 0 / 0", JGONodeAttributeValueType.BooleanType))
        // Through AnyType the result arrives as a Double; any other type would fail the cast.
        assertEquals(Double.NaN, eval("7 % 0", JGONodeAttributeValueType.AnyType) as Double, 0.0)
    }
}
