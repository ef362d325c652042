/*
 * Resolves the global names of the expression language to built-in callables for dates, lists,
 * maps, strings, numbers, phone numbers, version checks and distances. Both resolveGlobal and
 * resolveProperty (the latter only for a box or null receiver) route the name to lookup. lookup
 * builds a new JGOJsCallable for each request, and any unknown name throws JGOJsLookupError.EMPTY.
 * Each callable runs with the expression context as its receiver and converts its raw arguments
 * through valueConverter and ValueConversions. It then uses the shared helpers coerce, filter,
 * getTimestampArg, shiftDate and toSequence. The clock, locale settings and platform are read
 * again on every call, and every field of the class is a val.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.geometry.haversineDistance
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.VariableBox2
import com.calreren.sdk.infra.CornersProvider
import com.calreren.sdk.infra.IsoDateParser
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOPhoneNumberFormat
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.monitor.ExpressionEvaluator
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.monitor.VariableEvaluator
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.CurrencyCode
import com.calreren.sdk.util.Distance
import com.calreren.sdk.util.JGODistanceUnit
import com.calreren.sdk.util.NumericValue
import com.calreren.sdk.util.JGONumberFormatOptions
import com.calreren.sdk.util.Money
import com.calreren.sdk.util.Timestamp
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.ValueConversions
import com.calreren.sdk.util.toPlainValue

import java.net.URLEncoder

import kotlin.math.absoluteValue

import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.IllegalTimeZoneException
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.periodUntil
import kotlinx.datetime.plus

/**
 * The constructor takes the collaborators that the callables read on each call: the clock for the
 * current time, settings for the locale, localization for date, number and phone formatting, and
 * platform for the app version.
 */
@Suppress("LongParameterList")
class JGOSpecialFunctionLookup(
  objectLookup: JsFieldLookup,
  contentReadProvider: VariableEvaluator,
  clock: ExpressionEvaluator,
  platform: PlatformInfo,
  private val json: JGOJsonSerialization,
  val jsOperators: ExpressionOperators,
  private val localization: PhoneNumberFormatter,
  private val valueConverter: TypeConverter,
  settings: CornersProvider,
) : JsFieldLookup {

  /**
   * Used by fetch to resolve paths and by getFieldLookupFunction to read a named field off an
   * item.
   */
  val objectLookup: JsFieldLookup = objectLookup
  /**
   * filterRead passes each map item to this evaluator and keeps the item when the result equals
   * the requested read flag.
   */
  private val contentReadProvider: VariableEvaluator = contentReadProvider
  /**
   * Evaluating this against a context gives the current time. It is the default bound for isBefore
   * and isAfter, and "now" for prettyDate.
   */
  private val clock: ExpressionEvaluator = clock
  /**
   * Only versionIsAtLeast reads this, through getVersion.
   */
  private val platform: PlatformInfo = platform
  /**
   * Supplies the locale for dates and numbers, and the default phone region.
   */
  private val settings: CornersProvider = settings

  private val dateParser = IsoDateParser()

  /**
   * Property access is served only on a box or a null receiver, where the token is treated as a
   * function name. Any other receiver throws EMPTY, so ordinary values are never resolved here.
   */
  override fun resolveProperty(
    value: Any?,
    token: String,
    context: JGOExpressionContext,
  ): Any? = when (value) {
    is JGOBox -> lookup(token)
    null -> lookup(token)
    else -> throw JGOJsLookupError.EMPTY
  }

  /**
   * Every global name goes straight to lookup, and the context is not consulted.
   */
  @Throws(JGOJsLookupError::class)
  override fun resolveGlobal(context: JGOExpressionContext, name: String): Any? = lookup(name)

  /**
   * Inside each callable, `this` is the calling expression context, which is why helpers receive
   * `this` as their context. The outer instance is named explicitly where it is needed, as in
   * orderBy.
   */
  @Throws(JGOJsLookupError::class)
  fun lookup(name: String): JGOJsCallable = when (name) {
    "coerce" -> JGOJsCallable { args ->
      val type = valueConverter.toStringValueOrNull(args.getOrNull(1))
      // A missing or unrecognised type name falls back to STRING. So coerce(x) with one argument
      // returns the string form of x, and coerce("3", "number") returns 3.0.
      val target = CoerceTarget.fromString(type)
      coerce(args.getOrNull(0), target)
    }

    "isBefore" -> JGOJsCallable { args ->
      fun parseOrNull(v: Any?): Timestamp? = valueConverter.convert(v, this, clock, null)
      // Returns true only when the first timestamp is strictly earlier than the bound. The bound
      // is the second argument, or now when that argument is missing or unparsable. An unparsable
      // first argument also yields true.
      isOutOfBound(
        isBefore = true,
        value = parseOrNull(args.getOrNull(0)),
        bound = parseOrNull(args.getOrNull(1)),
        context = this,
      )
    }

    "isAfter" -> JGOJsCallable { args ->
      fun parseOrNull(v: Any?): Timestamp? = valueConverter.convert(v, this, clock, null)

      // Returns true only when the first timestamp is strictly later than the bound, so equal
      // times give false. Missing values behave as in isBefore.
      isOutOfBound(
        isBefore = false,
        value = parseOrNull(args.getOrNull(0)),
        bound = parseOrNull(args.getOrNull(1)),
        context = this,
      )
    }

    "filter" -> JGOJsCallable { args ->
      checkArgCount(args, 1)
      // The "==" default applies only when fewer than three arguments are passed. A third argument
      // that converts to null leaves op null, and filter then returns an empty list.
      val op: String? = if (args.size > 2) valueConverter.toStringValueOrNull(args[2]) else "=="
      // With the default pivot, filter(items, "done") keeps the items whose done field equals
      // true.
      val pivot = if (args.size > 3) args[3] else true
      // A null second argument compares each item itself, a string reads that field, and a
      // callable is invoked per item.
      val valueFn = getFieldLookupFunction(args.getOrNull(1), this)
      val items = args[0]
      // A map is filtered entry by entry, so the selector receives each Map.Entry, and the kept
      // entries are rebuilt into a map.
      if (items is Map<*, *>) {
        filter(items.entries.asSequence(), valueFn, op, pivot, jsOperators)
          .associate { it.key to it.value }
      } else {
        // A value that is not sequence-like is treated as a one-item list.
        filter(toSequence(items), valueFn, op, pivot, jsOperators)
      }
    }

    "associateBy" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      // A first argument that is not sequence-like gives an empty map. When two items share a key,
      // the later item replaces the earlier one.
      ValueConversions.toSequenceOrNull(args[0])?.let { seq ->
        val valueFn = getFieldLookupFunction(args[1], this)
        seq.associateBy(valueFn)
      }.orEmpty()
    }

    "contains" -> JGOJsCallable { args ->
      val str = valueConverter.toStringValueOrNull(args.getOrNull(0))
      // Both flags default to true when they are missing or not boolean-like, so the search
      // ignores case unless told otherwise.
      val matchValue = ValueConversions.toBooleanOrNull(args.getOrNull(1)) ?: true
      val ignoreCase = ValueConversions.toBooleanOrNull(args.getOrNull(2)) ?: true
      val topNode = getTopNode() as? JGOBox
      // An empty or missing search string does not search; it returns the matchValue flag.
      if (str.isNullOrEmpty()) {
        matchValue
      } else if (topNode != null) {
        // Walks the whole box tree under the top node, depth first.
        containsText(this, topNode, str, ignoreCase)
      } else {
        false
      }
    }

    "fetch" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      // The item may be given as a JSON string; it is parsed before the path lookup.
      var item = args.getOrNull(0)
      val key = valueConverter.toStringValueOrNull(args.getOrNull(1))
      if (item is String) {
        // An object parse is tried first, then any JSON element converted to plain values. If both
        // fail, the item becomes null.
        item = json.parseJsonObject(item) ?: JGOJsonSerialization.parseJsonElement(item)?.toPlainValue()
      }
      val result = try {
        // A failed lookup is reported to the top node's logger with CONTENT severity and treated
        // as no result, so the expression keeps evaluating.
        JsFieldLookup.resolvePath(objectLookup, item, key, this)
      } catch (e: JGOJsLookupError) {
        getTopNode()?.env?.logger?.report(JGOLogger.ReportedError.Severity.CONTENT, e)
        null
      }
      // A missing value is returned as an empty string, never null.
      result ?: ""
    }

    /** Distinct items, optionally compared by one or more fields. */
    "distinct" -> JGOJsCallable { args ->
      checkArgCount(args, 1)
      // A null first argument gives a null sequence, which distinctList turns into an empty list.
      val seq = args[0]?.let { toSequence(it) }
      val fields = args.drop(1).map { arg -> getFieldLookupFunction(arg, this) }
      when {
        // With several fields, the list of their values is the key, so two items are duplicates
        // only when every field is equal. The first occurrence is the one kept.
        fields.isEmpty() -> distinctList(seq) { it }
        fields.size == 1 -> distinctList(seq, fields.first())
        else -> distinctList(seq) { item -> fields.map { it(item) } }
      }
    }

    "count" -> JGOJsCallable { args ->
      checkArgCount(args, 1)
      // Numbers are returned unchanged, so count(5) is 5. Strings count characters, lists and maps
      // count entries, and any other non-null value counts as 1.
      when (val value = args.getOrNull(0)) {
        null -> 0
        is Number -> value
        is Boolean -> if (value) 1 else 0
        is String -> value.length
        is List<*> -> value.size
        is Map<*, *> -> value.size
        else -> 1
      }
    }

    "orderBy" -> JGOJsCallable { args ->
      checkArgCount(args, 1)
      // This holds the items to sort; a null first argument yields an empty list.
      val valueFn = args[0]?.let { toSequence(it) }
      // Without a second argument, items are compared by themselves.
      val keyFn = getFieldLookupFunction(args.getOrNull(1), this)
      if (valueFn == null) {
        emptyList<Any?>()
      } else {
        // sortedWith is stable, so items whose keys compare as equal keep their input order.
        valueFn.sortedWith(KeyComparator(keyFn, this@JGOSpecialFunctionLookup)).toList()
      }
    }

    "mapOf" -> JGOJsCallable { args ->
      args.chunked(2).associate { it[0] to it.getOrNull(1) }
    }

    "arrayOf", "Array" -> JGOJsCallable { args -> args }

    "Number" -> JGOJsCallable { args ->
      coerce(args.getOrNull(0), CoerceTarget.NUMBER)
    }

    /**
     * Parses a date string.
     *
     * @param 0 date string
     * @param 1 format; ISO-8601 parsing is used when blank
     * @param 2 time zone
     */
    "parseDate" -> JGOJsCallable { args ->
      checkArgCount(args, 1)
      // A missing or unconvertible date string becomes empty and is handed to the parser as is.
      val number = valueConverter.toStringValueOrNull(args[0]) ?: ""
      val format = valueConverter.toStringValueOrNull(args.getOrNull(1))
      val timeZoneId = valueConverter.toStringValueOrNull(args.getOrNull(2))
      // A blank format selects ISO-8601 parsing with the optional zone id. Any other format is
      // parsed with the current locale.
      if (format.isNullOrBlank()) {
        IsoDateParser.parseIsoDate(number, timeZoneId)
      } else {
        localization.parseDate(number, format, settings.getLocale(), timeZoneId)
      }
    }

    /** Formats the given date, using "Today" and "Yesterday" for English */
    "prettyDate" -> JGOJsCallable { args ->
      val value = args.getOrNull(0)
      val fmt = valueConverter.toStringValueOrNull(args.getOrNull(1)).orEmpty()
      val eff = valueConverter.toStringValueOrNull(args.getOrNull(2))
      // A missing or unparsable date returns an empty string before the clock is read.
      val ts = valueConverter.convert(value, this, clock, eff) ?: return@JGOJsCallable ""
      val now = clock.evaluate(this)
      val localSettings = settings.getLocale()

      // Only English locales get the relative labels; every other locale always gets the formatted
      // date.
      if (localSettings.language == "en") {
        val startOfToday = localization.toLocalDateTime(now, eff).date
        // Yesterday is found by moving now back one calendar day in the same zone. Comparing
        // calendar dates rather than 24-hour spans keeps the label right across daylight-saving
        // changes.
        val startOfYesterday = localization.toLocalDateTime(shiftDate(now, "-P1D", eff), eff).date
        val startOfDate = localization.toLocalDateTime(ts, eff).date
        if (startOfDate == startOfToday) return@JGOJsCallable "Today"
        if (startOfDate == startOfYesterday) return@JGOJsCallable "Yesterday"
      }
      localization.formatDate(ts, fmt, eff, localSettings)
    }

    /** Concatenates multi lists */
    "concat" -> JGOJsCallable { args ->
      args.flatMap { toSequence(it) }
    }

    "addPeriod" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      // Throws IllegalArgumentException when the first argument cannot be parsed as a date/time.
      val timestamp = getTimestampArg(args, 0, this, null)
      // The interval is an ISO-8601 period, such as "P1DT2H" for one day and two hours. An
      // unparsable interval returns the timestamp unchanged.
      val interval = valueConverter.toStringValueOrNull(args.getOrNull(1)).orEmpty()
      val tzId = valueConverter.toStringValueOrNull(args.getOrNull(2))
      shiftDate(timestamp, interval, tzId)
    }

    "periodBetween" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      // The raw third argument is used as the zone both for parsing the two timestamps and for the
      // period arithmetic.
      val tzId = args.getOrNull(2)?.toString()
      val startMs = getTimestampArg(args, 0, this, tzId)
      val endMs = getTimestampArg(args, 1, this, tzId)
      // A missing or unknown zone id falls back to the system default zone.
      val timeZone = tzId?.let {
        try {
          TimeZone.of(it)
        } catch (ignore: IllegalTimeZoneException) {
          null
        }
      } ?: TimeZone.currentSystemDefault()

      // The earlier timestamp is always taken as the start, so the result describes the absolute
      // distance and no component is negative.
      val (start, end) = if (startMs <= endMs) startMs to endMs else endMs to startMs
      val period = Instant.fromEpochMilliseconds(start.millis)
        .periodUntil(Instant.fromEpochMilliseconds(end.millis), timeZone)

      // For example, 1 day and 5 minutes apart yields {days: 1, hours: 0, minutes: 5, seconds: 0}.
      // Years and months are dropped as leading zeros, while the hours and seconds after a nonzero
      // component are kept. Equal timestamps yield an empty map.
      buildMap<String, Int> {
        // Leading zero components are left out
        fun addIfNotEmpty(k: String, v: Int) {
          // isEmpty refers to the map being built, so a zero is skipped only while no earlier
          // component has been added.
          if (!(isEmpty() && v == 0)) {
            this[k] = v
          }
        }
        listOf(
          "years" to period.years,
          "months" to period.months,
          "days" to period.days,
          "hours" to period.hours,
          "minutes" to period.minutes,
          "seconds" to period.seconds,
        ).forEach { (k, v) -> addIfNotEmpty(k, v) }
      }
    }

    /** Formats the date. */
    "formatDate" -> JGOJsCallable { args ->
      val numeric = args.getOrNull(0)
      val format = valueConverter.toStringValueOrNull(args.getOrNull(1)).orEmpty()
      val eff = valueConverter.toStringValueOrNull(args.getOrNull(2))
      // A missing or unparsable date returns an empty string, and a null from the formatter also
      // becomes empty.
      val value = valueConverter.convert(numeric, this, clock, eff) ?: return@JGOJsCallable ""
      localization.formatDate(value, format, eff, settings.getLocale()).orEmpty()
    }

    "formatNumber" -> JGOJsCallable { args ->
      val value = args.getOrNull(0)
      val options = args.getOrNull(1)

      // The format type is recognised only when this string equals a type name, ignoring case.
      // Otherwise type is null and the generic conversion path below applies.
      val jsonOptions = ValueConversions.toJsonString(options)

      val type = NumberFormatType.fromString(jsonOptions)

      // A value that is already numeric keeps its own unit or currency.
      val measurement = if (value is NumericValue<*>) {
        value
      } else {
        val result = when (type) {
          // For currency and accounting, a measurement is used directly. A plain number is wrapped
          // as Money in the default currency.
          NumberFormatType.CURRENCY, NumberFormatType.ACCOUNTING -> {
            ValueConversions.toMeasurement(value)
              ?: ValueConversions.toNumber(value)?.let { Money(it.toDouble(), CurrencyCode.DEFAULT) }
          }
          else -> {
            // For the other formats, conversion tries a measurement first, then a distance, then a
            // plain number.
            val measurement = ValueConversions.toMeasurement(value)
            measurement ?: ValueConversions.toDistance(value) ?: ValueConversions.toNumber(value)
          }
        }
        // A value that fits none of the conversions makes the whole call return null.
        result ?: return@JGOJsCallable null
      }

      val localSettings = settings.getLocale()
      // Accounting ignores the options argument and formats with only the accounting currency
      // sign.
      val format = if (type == NumberFormatType.ACCOUNTING) {
        mapOf("currencySign" to "ACCOUNTING".lowercase())
      } else {
        // Options that are not map-like give an empty option map.
        ValueConversions.toMap(options).orEmpty()
      }

      localization.formatWithOptions(
        JGONumberFormatOptions.create(format, measurement, localSettings),
      )
    }

    /** Splits a string into a list of strings. */
    "split" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      val string = valueConverter.toStringValueOrNull(args[0]).orEmpty()
      val separator = valueConverter.toStringValueOrNull(args[1]).orEmpty()
      // An empty separator returns the whole string as one item. Otherwise empty pieces are kept,
      // so "a,,b" split by "," gives ["a", "", "b"].
      if (separator.isEmpty()) listOf(string) else string.split(separator)
    }

    "isMemberOf" -> JGOJsCallable { args ->
      val items = args.getOrNull(0)
      val search = valueConverter.toStringValueOrNull(args.getOrNull(1))
      val separator = valueConverter.toStringValueOrNull(args.getOrNull(2))
      // A string is split on the separator, which defaults to ",". Trailing empty pieces are
      // dropped and pieces are not trimmed, so "a, b," gives ["a", " b"].
      val sequence = when (items) {
        null -> return@JGOJsCallable false
        is String -> items.split(if (separator.isNullOrEmpty()) "," else separator)
          .dropLastWhile { it.isEmpty() }
          .asSequence()
        else -> ValueConversions.toSequenceOrNull(items) ?: return@JGOJsCallable false
      }

      // Items are compared by their string form. A null search therefore matches only items whose
      // string conversion is null.
      sequence.any { item -> valueConverter.toStringValueOrNull(item) == search }
    }

    "stringReplace" -> JGOJsCallable { args ->
      var string = valueConverter.toStringValueOrNull(args.getOrNull(0))
      val substring = valueConverter.toStringValueOrNull(args.getOrNull(1))
      val replacement = valueConverter.toStringValueOrNull(args.getOrNull(2)).orEmpty()
      when {
        string != null && substring != null -> {
          // The literal two-quote text is treated like an empty substring. For example, "abc" with
          // replacement "-" becomes "a-b-c".
          if (substring.isEmpty() || substring == "''") {
            // An empty substring inserts the replacement between every character
            string = buildString {
              val length = string.length
              string.forEachIndexed { index, char ->
                append(char)
                if (index < length - 1) append(replacement)
              }
            }
          } else {
            string = string.replace(substring, replacement)
          }
        }
        // A null input string becomes empty. A null substring with a non-null string leaves the
        // string unchanged.
        string == null -> {
          string = ""
        }
      }
      string
    }

    "formatPhone" -> JGOJsCallable { args ->
      val phone = valueConverter.toStringValueOrNull(args.getOrNull(0))
      val formatName = valueConverter.toStringValueOrNull(args.getOrNull(1))
      // The format name matches ignoring case, and a missing or unknown name selects NATIONAL.
      val format = JGOPhoneNumberFormat.values().firstOrNull { it.name.equals(formatName, ignoreCase = true) }
        ?: JGOPhoneNumberFormat.NATIONAL
      // Without an explicit region, the current locale's region is used.
      val region = valueConverter.toStringValueOrNull(args.getOrNull(2))
      if (phone.isNullOrBlank()) {
        ""
      } else {
        localization.formatPhone(phone, format, region ?: settings.getLocale().region, this)
      }
    }

    "lastUpdated" -> JGOJsCallable { args ->
      checkArgCount(args, 2)

      // The first argument must be an object that exposes properties. Anything else fails with
      // IllegalArgumentException.
      val valueSource = args.getOrNull(0) as? JsPropertyProvider
      require(valueSource != null) { "First argument must be variable source, not ${args[0]}" }
      val name = valueConverter.toStringValueOrNull(args.getOrNull(1)).orEmpty()

      // A property that does not exist throws EMPTY, as an unknown name does.
      val function = valueSource.getProperty(name) ?: throw JGOJsLookupError.EMPTY

      // Only plain variables and variable boxes carry an update time; a box is asked through its
      // monitor.
      when (function) {
        is Variable<*> -> function.getLastUpdated(this)
        is VariableBox2<*> -> function.monitor.getLastUpdated(this)
        else -> throw RuntimeException("$name is not a variable")
      }
    }

    /**
     * Splits the given sequence into lists of the given size; the last
     * list may be smaller.
     *
     * For instance, `listOf(1, 2, 3, 4, 5).chunked(2)`
     * results in `[[1, 2], [3, 4], [5]]`
     */
    "chunk" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      // A null list gives no chunks. A missing or non-positive size falls back to 1, so
      // chunk(items, 0) puts each item in its own list.
      val items = args[0]?.let { toSequence(it) } ?: emptySequence()
      val size = ValueConversions.toIntOrNull(args[1]) ?: 1
      items.chunked(if (size >= 1) size else 1).toList()
    }

    "range" -> JGOJsCallable { args ->
      val ints = args.map { ValueConversions.toIntOrNull(it) }
      checkArgCount(ints, 2)
      val start = ints.getOrNull(0)
      val end = ints.getOrNull(1)
      val step = ints.getOrNull(2)
      requireNotNull(start) { "Range start is required" }
      requireNotNull(end) { "Range stop is required" }
      // Only the step's magnitude is used, with a minimum of 1. The direction comes from start and
      // end, and the end is inclusive: range(5, 1) gives 5, 4, 3, 2, 1, and range(1, 10, -3) gives
      // 1, 4, 7, 10.
      val increment = (step?.absoluteValue ?: 0).coerceAtLeast(1)
      val signedIncrement = if (start > end) -increment else increment
      IntProgression.fromClosedRange(start, end, signedIncrement)
    }

    "typeOf" -> JGOJsCallable { args ->
      checkArgCount(args, 1)
      val value = args.getOrNull(0)
      // Returns the Kotlin simple class name, such as "String" or "Double", and "null" for a null
      // argument.
      if (value == null) "null" else value::class.simpleName ?: "unknown"
    }

    "encodeUriComponent" -> JGOJsCallable { args ->
      val value = ValueConversions.toJsonString(args.getOrNull(0)).orEmpty()
      // URLEncoder uses form encoding, which writes spaces as "+". A literal "+" is already
      // encoded as "%2B", so the replacement only rewrites encoded spaces into "%20".
      URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    }

    "versionIsAtLeast" -> JGOJsCallable { args ->
      fun parse(value: String): Int = try {
        value.toInt()
      } catch (e: NumberFormatException) {
        0
      }

      val requiredVersion = valueConverter.toStringValueOrNull(args.getOrNull(0))
      val appVersion = platform.getVersion()

      // With no app version the check fails; with no required version it passes.
      if (appVersion.isNullOrBlank()) return@JGOJsCallable false
      if (requiredVersion.isNullOrBlank()) return@JGOJsCallable true

      val requiredParts = requiredVersion.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
      val appParts = appVersion.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()

      // Parts are compared left to right, and the first larger app part settles the check as true.
      // For example, required 2.10 against app 2.9 fails at 9 < 10. Required 1.2 against app 1.3.0
      // passes at 3 > 2. Missing app parts count as 0, so required 1.2.0 against app 1.2 passes.
      for (index in requiredParts.indices) {
        val required = parse(requiredParts[index])
        val current = if (index < appParts.size) parse(appParts[index]) else 0
        if (current > required) break
        if (current < required) return@JGOJsCallable false
      }

      true
    }

    "haversine" -> JGOJsCallable { args ->
      checkArgCount(args, 2)
      // Both arguments must convert to points; otherwise IllegalArgumentException is thrown.
      val p1 = ValueConversions.toJGOPoint(args.getOrNull(0))
      val p2 = ValueConversions.toJGOPoint(args.getOrNull(1))
      requireNotNull(p1) { "Two points are required" }
      requireNotNull(p2) { "Two points are required" }
      val result = haversineDistance(p1, p2)
      // The raw result of haversineDistance is wrapped as a distance in miles.
      Distance(result, JGODistanceUnit.MILE)
    }

    "sum" -> JGOJsCallable { args ->
      args.asSequence()
        .filter { it is Number }
        .map { (it as Number).toDouble() }
        .sum()
    }

    "filterRead" -> JGOJsCallable { args ->
      val items = args.getOrNull(0)?.let { toSequence(it) }
      // Defaults to keeping read items. Items that are not maps never match, because their
      // evaluated value is null rather than a boolean.
      val isRead = ValueConversions.toBooleanOrNull(args.getOrNull(1)) ?: true
      buildList<Any?> {
        if (items != null) {
          addAll(items.filter { (it as? Map<*, *>)?.let { item -> contentReadProvider.evaluate(item) } == isRead })
        }
      }
    }

    "inflate" -> JGOJsCallable { args ->
      checkArgCount(args, 3)
      // For example, with a table where "orders" maps to ["1", "2"] and "products" maps to {"1":
      // X}, inflate(table, "orders", "product") gives [{product: X}, {product: null}].
      val lookupTable = args[0] as? Map<*, *>
      val parentKey = valueConverter.toStringValueOrNull(args[1])
      val valuesKeys = args.drop(2).map { valueConverter.toStringValueOrNull(it) }
      // A table that is not a map, or a blank parent key, gives an empty list, as does a parent
      // key with no entry.
      if (lookupTable == null || parentKey.isNullOrBlank()) return@JGOJsCallable emptyList<Any?>()
      val itemsToInflate = lookupTable[parentKey] ?: return@JGOJsCallable emptyList<Any?>()
      // Table names may be given in singular form
      val sanitizedValuesKeys = valuesKeys.map { k ->
        when {
          // A blank key yields null for every item. A key missing from the table is retried with
          // an "s" appended, and a key that is still missing also yields nulls.
          k.isNullOrBlank() -> null
          !lookupTable.containsKey(k) -> if (lookupTable.containsKey("${k}s")) "${k}s" else null
          else -> k
        }
      }
      // Each item id is converted to a string and looked up in every value table. The results are
      // keyed by the names the caller passed, not by the pluralised table names.
      toSequence(itemsToInflate).map { itemKey ->
        val id = valueConverter.toStringValueOrNull(itemKey)
        sanitizedValuesKeys.withIndex().associate { (index, tableKey) ->
          valuesKeys[index] to (tableKey?.let { lookupTable[it] } as? Map<*, *>)?.get(id)
        }
      }.toList()
    }

    else -> throw JGOJsLookupError.EMPTY
  }

  /**
   * Failed conversions fall back to 0, false or an empty string. The number fallback is the Int 0,
   * not 0.0, and a failed currency conversion returns null.
   */
  fun coerce(arg: Any?, target: CoerceTarget): Any? {
    when (target) {
      CoerceTarget.NUMBER -> return ValueConversions.toDoubleOrNull(arg) ?: 0
      CoerceTarget.BOOLEAN -> return ValueConversions.toBooleanOrNull(arg) ?: false
      CoerceTarget.STRING -> return valueConverter.toStringValueOrNull(arg) ?: ""
      CoerceTarget.CURRENCY -> return ValueConversions.toMeasurement(arg)
    }
  }

  /**
   * Throws IllegalArgumentException when fewer than count arguments are given, for example
   * "Expected 2 arguments, but got 1". Extra arguments are allowed.
   */
  fun checkArgCount(args: List<*>, count: Int) {
    require(args.size >= count) {
      "Expected $count argument${if (count == 1) "" else "s"}, but got ${args.size}"
    }
  }

  /**
   * Returns a selector for an item: a field name looks the field up on the item,
   * a function is called with the item, and null selects the item itself.
   */
  fun getFieldLookupFunction(field: Any?, context: JGOExpressionContext): (Any?) -> Any? = when (field) {
    is String -> { item -> objectLookup.resolveProperty(item, field, context) }
    is JsCallable -> { item -> field.call(context, listOf(item)) }
    // Any argument that is not a string, a callable or null throws IllegalArgumentException.
    null -> { item -> item }
    else -> throw IllegalArgumentException("You must past function or name of field")
  }

  /**
   * A null sequence gives an empty list. Among items with equal selected values, only the first is
   * kept.
   */
  fun distinctList(sequence: Sequence<Any?>?, selector: (Any?) -> Any?): List<Any?> =
    sequence?.distinctBy(selector)?.toList() ?: emptyList()

  /**
   * Keeps the items whose selected field matches [pivot] under [op]. Comparison
   * operators coerce both sides to the pivot's type; text operators may be
   * negated with a leading "!". An unknown operator leaves the items unfiltered.
   */
  fun <T> filter(
    sequence: Sequence<T>,
    field: (Any?) -> Any?,
    op: String?,
    pivot: Any?,
    jsOperators: ExpressionOperators,
  ): List<T> {
    // Any operator containing "=", "<" or ">" counts as a comparison, including "!=".
    val isComparison = (op != null && op.contains("=")) ||
      (op != null && op.contains("<")) ||
      (op != null && op.contains(">"))
    val coerceFn: (Any?) -> Any? = if (!isComparison) {
      { it }
    } else {
      // Both sides are converted to the pivot's type. For example, a pivot of 3 and a field value
      // of "3" both become 3.0 and compare as equal.
      val target = when (pivot) {
        is Boolean -> CoerceTarget.BOOLEAN
        is String -> CoerceTarget.STRING
        is Number -> CoerceTarget.NUMBER
        is Money -> CoerceTarget.CURRENCY
        else -> null
      }
      if (target != null) {
        { value -> coerce(value, target) }
      } else {
        { it }
      }
    }

    // A null operator keeps nothing.
    val operator = op ?: return emptyList()
    val lowerOp = operator.lowercase()
    // The lowercased form selects the branch, but the operator is passed to jsOperators exactly as
    // written.
    val predicate: (Any?) -> Boolean = when (lowerOp) {
      "==", "!=" -> { value -> jsOperators.isEqual(coerceFn(value), operator, coerceFn(pivot)) }
      "<", ">", "<=", ">=" -> { value -> jsOperators.isLessOrGreater(coerceFn(value), operator, coerceFn(pivot)) }
      else -> {
        // A leading "!" inverts a text operator, so "!startsWith" keeps the items whose text does
        // not start with the pivot.
        val negate = lowerOp.startsWith("!")
        val basePredicate: (Any?) -> Boolean = when (lowerOp.drop(if (negate) 1 else 0)) {
          "startswith" -> {
            val pivotString = jsOperators.toStringValue(pivot, false);
            { value -> jsOperators.toStringValue(value, false).startsWith(pivotString) }
          }
          "icontains" -> {
            val pivotString = jsOperators.toStringValue(pivot, false);
            { value -> jsOperators.toStringValue(value, false).contains(pivotString, ignoreCase = true) }
          }
          "istartswith" -> {
            val pivotString = jsOperators.toStringValue(pivot, false);
            { value -> jsOperators.toStringValue(value, false).startsWith(pivotString, ignoreCase = true) }
          }
          "contains" -> {
            // When the field value is sequence-like, the pivot is tested as an element. Otherwise
            // it is tested as a case-sensitive substring of the value's text.
            val pivotString = jsOperators.toStringValue(pivot, false);
            { value ->
              ValueConversions.toSequenceOrNull(value)?.contains(pivot)
                ?: jsOperators.toStringValue(value, false).contains(pivotString)
            }
          }
          "in" -> {
            // The pivot must be sequence-like, or nothing is kept. Membership uses equality, with
            // no coercion.
            val values = ValueConversions.toSequenceOrNull(pivot) ?: return emptyList()
            val set = values.toSet();
            { value -> value in set }
          }
          else -> return sequence.toList()
        }
        if (negate) {
          { value -> !basePredicate(value) }
        } else {
          basePredicate
        }
      }
    }
    // The selector is applied to each item, and the predicate is tested on the selected value.
    return sequence.filter { predicate(field(it)) }.toList()
  }

  /**
   * Returns false when [value] is before [bound] (after it, for [isBefore] false);
   * the bound defaults to the current time.
   */
  fun isOutOfBound(
    isBefore: Boolean,
    value: Timestamp?,
    bound: Timestamp?,
    context: JGOExpressionContext,
  ): Boolean {
    // A missing value counts as out of bounds, so the check returns true.
    if (value == null) return true
    val effectiveBound = bound ?: clock.evaluate(context)
    // The comparison is strict: a value equal to the bound returns false in both directions.
    return !(if (isBefore) value >= effectiveBound else value <= effectiveBound)
  }

  fun getTimestampArg(
    args: List<Any?>,
    i: Int,
    context: JGOExpressionContext,
    timeZoneId: String?,
  ): Timestamp {
    val rawArg = args.getOrNull(i)
    val timestamp = valueConverter.convert(rawArg, context, clock, timeZoneId)
    // Throws IllegalArgumentException naming the raw argument when it cannot be converted to a
    // timestamp.
    require(timestamp != null) { "Could not parse $rawArg as date/time" }
    return timestamp
  }

  /** Adds an ISO-8601 period to [instant]; an unparsable period leaves it unchanged. */
  fun shiftDate(instant: Timestamp, period: String, timeZoneId: String?): Timestamp {
    val dateTimePeriod = try {
      // A string that is not a valid ISO-8601 period returns the input unchanged instead of
      // failing.
      DateTimePeriod.parse(period)
    } catch (e: IllegalArgumentException) {
      return instant
    }
    // An unknown or missing zone id falls back to the system default zone.
    val timeZone = timeZoneId?.let {
      try {
        TimeZone.of(it)
      } catch (ignore: IllegalTimeZoneException) {
        null
      }
    } ?: TimeZone.currentSystemDefault()
    // The period is added in the given zone, so date parts move by calendar days and months rather
    // than fixed spans of milliseconds.
    val shifted = Instant.fromEpochMilliseconds(instant.millis).plus(dateTimePeriod, timeZone)
    return Timestamp(shifted.toEpochMilliseconds())
  }

  fun toSequence(value: Any?): Sequence<Any?> {
    // A value that cannot be read as a sequence is wrapped as a single item.
    return ValueConversions.toSequenceOrNull(value) ?: sequenceOf(value)
  }

  enum class NumberFormatType {
    CURRENCY,
    SEPARATED,
    ACCOUNTING;

    companion object {
      /**
       * Matches the three names ignoring case; anything else, including null, gives null.
       */
      fun fromString(value: String?): NumberFormatType? = when {
        "currency".equals(value, ignoreCase = true) -> CURRENCY
        "accounting".equals(value, ignoreCase = true) -> ACCOUNTING
        "separated".equals(value, ignoreCase = true) -> SEPARATED
        else -> null
      }
    }
  }

  companion object {
    /** Whether [box] or any of its descendants shows text containing [searchString]. */
    fun containsText(
      context: JGOExpressionContext,
      box: JGOBox,
      searchString: String,
      ignoreCase: Boolean,
    ): Boolean {
      // The box's own text is checked before its children, and the search stops at the first
      // match.
      if (box is JGOTextBox) {
        val text = box.getTruncatedText(context)
        if (text != null && text.contains(searchString, ignoreCase)) {
          return true
        }
      }
      // Recurses into the evaluated children, so the whole subtree is searched depth first.
      return box.evaluateChildren(context).any { containsText(context, it, searchString, ignoreCase) }
    }

    enum class CoerceTarget {
      NUMBER,
      BOOLEAN,
      STRING,
      CURRENCY;

      companion object {
        /**
         * Any other name, including null, falls back to STRING.
         */
        fun fromString(value: String?): CoerceTarget = when {
          value.equals("number", ignoreCase = true) -> NUMBER
          value.equals("boolean", ignoreCase = true) -> BOOLEAN
          value.equals("currency", ignoreCase = true) -> CURRENCY
          else -> STRING
        }
      }
    }
  }

  /**
   * A null or blank version makes versionIsAtLeast return false.
   */
  interface PlatformInfo {
    fun getVersion(): String?
  }
}
