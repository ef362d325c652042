package app.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.RemoteException
import android.view.View
import android.view.WindowManager
import org.bouncycastle.math.raw.Nat224
import coil.size.Size
import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout
import com.bugsnag.android.Logger
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.internal.PendingResultUtil
import com.google.android.gms.internal.mlkit_vision_text_common.zzu
import com.google.android.gms.wearable.Channel
import org.bouncycastle.math.raw.Nat
import org.bouncycastle.math.raw.Nat256
import org.bouncycastle.math.raw.Interleave
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.PositionValue as AttributeType
import com.calreren.sdk.box.params.BoxBoundsParams
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.ParsedAttributeValue
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.persistent.KeyValueDatabase
import com.calreren.sdk.persistent.ScopedValueStore
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.JGODate
import com.calreren.sdk.util.JgoDateTime
import com.calreren.sdk.util.JGOTime
import com.calreren.sdk.util.Timestamp
import com.calreren.yoga.internal.GlobalMembers
import com.calreren.yoga.internal.YogaConfig as YGConfig
import com.calreren.yoga.internal.YogaNode
import com.calreren.yoga.internal.enums.YGLogLevel
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import kotlinx.datetime.Instant
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.datetime.toKotlinLocalTime
import kotlinx.datetime.TimeZone as TimeZoneRef
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.toInstant
import androidx.core.view.isVisible
import java.time.DateTimeException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.text.Text as RecognizedText
import com.calreren.yoga.internal.YogaConfig
import com.calreren.yoga.internal.YogaNodeWrapper
import com.calreren.yoga.internal.YogaRegistry
import com.calreren.yoga.internal.YogaRegistryEntry
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min

class AppUtils() : Logger, PendingResultUtil.ResultConverter<Result, Any>, ObjectConstructor<Any>,
    ParamResolver<Color2, JGOBox>, ComponentFactory<Any>, zzu {

    constructor(flags: Int, data: ByteArray) : this()

    override fun convert(result: Result): Any {
        return (result as Channel.GetInputStreamResult).inputStream
    }

    override fun d(msg: String, throwable: Throwable) {
    }

    override fun construct(): Any {
        return LinkedTreeMap<Any, Any>()
    }

    override fun create(q: ComponentContainer): Any {
        val dependency = q.get(MlKitContext::class.java)
        return ModelFileHelper(dependency)
    }

    override fun e(msg: String, e1: Throwable) {
    }

    override fun e(msg: String) {
    }

    override fun w(msg: String) {
    }

    override fun w(s: String, e1: Throwable) {
    }

    override fun i(msg: String) {
    }

    override fun d(msg: String) {
    }

    override fun zza(o: Any): Any {
        val node = o as RecognizedText.Element
        return node.text ?: ""
    }

    fun getWindowVisibleDisplayFrame(composeView: View, outRect: Rect) {
        composeView.getWindowVisibleDisplayFrame(outRect)
    }

    fun setGestureExclusionRects(composeView: View, width: Int, height: Int) {
    }

    fun updateViewLayout(windowManager: WindowManager, popupView: View, params: WindowManager.LayoutParams) {
        windowManager.updateViewLayout(popupView, params)
    }

    override val type: AttributeType get() = AttributeType.BuiltinValue

    override fun resolve(box: JGOBox, attribute: JGONodeAttribute<*, *>, context: JGOExpressionContext): Color2 {
        return resolveStyle(box, context)
            ?: (box.parent as? JGOBox)?.commonStyle?.resolveFgColor(context)
            ?: box.resolveContentTheme(context)
    }

    /** Last fallback: the box's own foreground color, black when its chain gives none. */
    private fun JGOBox.resolveContentTheme(context: JGOExpressionContext): Color2 =
        commonStyle.resolveFgColorOrDefault(context)

    companion object {
        @JvmField
        val INSTANCE = AppUtils()

        @JvmField
        val REDUCTION_CORRECTION = intArrayOf(1, 0, 0, -1, -1, -1, -1)

        @JvmField
        val ADJUST_TABLE_A = intArrayOf(1, 0, 0, -2, -1, -1, 0, 2, 0, 0, -2, -1, -1, -1)

        @JvmField
        val ADJUST_TABLE_B = intArrayOf(-1, -1, -1, 1, 0, 0, -1, -3, -1, -1, 1)

        @JvmField
        val LAYOUT_INSTANCE = AppUtils()

        @JvmField
        val EDGE_INSTANCE = AppUtils()

        @JvmField
        val CONVERTER_INSTANCE = AppUtils()

        @JvmField
        val LOGGER_INSTANCE = AppUtils()

        @JvmField
        val FORMAT_INSTANCE = AppUtils()

        @JvmField
        val CONSTANT_WORDS = longArrayOf(
            3161836309350906777L, -7642453882179322845L,
            -3821226941089661423L, 7312758566309945096L,
            -556661012383879292L, 8945041530681231562L,
            -4750851271514160027L, 6847946401097695794L,
            541669439031730457L
        )

        @JvmStatic
        fun logYoga(config: YGConfig?, level: YGLogLevel, vararg args: Any?) {
            val effectiveConfig = config ?: GlobalMembers.defaultConfig
            // Nothing is written, but the config must still carry a logger.
            effectiveConfig.logger!!
        }

        @JvmStatic
        fun floatPairToLong(f: Float, f1: Float): Long =
            (java.lang.Float.floatToIntBits(f).toLong().shl(32)) or
                (java.lang.Float.floatToIntBits(f1).toLong() and 0xFFFFFFFFL)

        @JvmStatic
        fun createPersistentHolder(source: KeyValueDatabase): ScopedValueStore<*> = ScopedValueStore<Any>(source)

        @JvmStatic
        fun log2Ceil(x: Int): Int = if (x < 1) 0 else log2Ceil(x / 2) + 1

        @JvmStatic
        fun enumBitCount(values: Array<out Enum<*>>): Int = log2Ceil(values.size - 1)

        @JvmStatic
        fun requireNonNullElements(count: Int, array: Array<out Any?>) {
            for (i in 0 until count) {
                if (array[i] == null) {
                    throw NullPointerException("at index $i")
                }
            }
        }

        @JvmStatic
        fun createLayoutNode(config: YogaConfig): YogaNodeWrapper {
            val node = YogaNode(config)
            YogaRegistry.register(YogaRegistryEntry())
            return YogaNodeWrapper(node)
        }

        @JvmStatic
        fun getStringValue(lookup: ParamResolver<*, *>): String? = when (lookup) {
            is ParsedAttributeValue -> lookup.normalizedKey
            is BoxBoundsParams.FallbackValue -> (lookup.source as? ParsedAttributeValue)?.normalizedKey
            else -> null
        }

        @JvmStatic
        fun isOriginalSize(size: Size): Boolean = size == Size.ORIGINAL

        @JvmStatic
        fun isExternalStorageHome(uri: Uri): Boolean =
            uri.authority == "com.android.externalstorage.documents" &&
                uri.path?.startsWith("/tree/home:") == true

        @JvmStatic
        fun shouldBeVisible(layout: DialogActionButtonLayout?): Boolean {
            if (layout == null) {
                return false
            }
            return layout.visibleButtons.isNotEmpty() || layout.checkBoxPrompt.isVisible
        }

        @JvmStatic
        fun registerReceiverSafe(
            context: Context,
            receiver: BroadcastReceiver?,
            filter: IntentFilter?,
            logger: Logger?
        ): Intent? {
            try {
                return context.registerReceiver(receiver, filter)
            } catch (e: SecurityException) {
                logger?.d("Failed to register receiver", e)
            } catch (e: RemoteException) {
                logger?.d("Failed to register receiver", e)
            } catch (e: IllegalArgumentException) {
                logger?.d("Failed to register receiver", e)
            }
            return null
        }

        /** Looks up the first explicit, non-inherited color of the box or of its descendants. */
        @JvmStatic
        fun resolveStyle(box: JGOBox, context: JGOExpressionContext): Color2? {
            val colorValue = box.commonStyle.fgColor.evaluate(context)
            if (!colorValue.isNullOrBlank() && !colorValue.equals("inherited", ignoreCase = true)) {
                return Color2.parseOrNull(colorValue)
            }
            return box.children.evaluate(context).firstNotNullOfOrNull { child -> resolveStyle(child, context) }
        }

        @JvmStatic
        fun isFileUri(uri: Uri): Boolean {
            return uri.scheme == "file"
        }

        @JvmField
        val MODULUS_P = intArrayOf(-19, -1, -1, -1, -1, -1, -1, 0x7FFFFFFF)

        @JvmStatic
        fun epochToDateTime(timestamp: Timestamp, timeZone: TimeZoneRef): JgoDateTime {
            val instant = Instant.fromEpochMilliseconds(timestamp.epochMillis)
            val localDateTime = instant.toLocalDateTime(timeZone).toJavaLocalDateTime()
            return JgoDateTime(
                JGODate(localDateTime.year, localDateTime.monthValue, localDateTime.dayOfMonth),
                JGOTime(localDateTime.hour, localDateTime.minute, localDateTime.second, localDateTime.nano / 1_000_000)
            )
        }

        @JvmStatic
        fun dateTimeToEpoch(dateTime: JgoDateTime, zoneId: TimeZoneRef): Timestamp {
            val date = dateTime.date
            val localDate = try {
                LocalDate.of(date.year, date.month, date.day)
            } catch (e: DateTimeException) {
                throw IllegalArgumentException(e)
            }
            val dateValue = localDate.toKotlinLocalDate()

            val time = dateTime.time
            val localTime = try {
                LocalTime.of(time.hour, time.minute, time.second, time.millisecond * 1_000_000)
            } catch (e: DateTimeException) {
                throw IllegalArgumentException(e)
            }
            val timeValue = localTime.toKotlinLocalTime()

            val localDateTime = kotlinx.datetime.LocalDateTime(dateValue, timeValue)
            val epochMillis = localDateTime.toInstant(zoneId).toEpochMilliseconds()

            return Timestamp(epochMillis)
        }

        @JvmStatic
        fun toTimestamp(clock: Clock): Timestamp {
            return Timestamp(clock.currentTimeMillis())
        }

        @JvmStatic
        fun toAsciiLowerCase(s: String): String {
            var i = 0
            val length = s.length
            while (i < length) {
                val ch = s[i]
                if (ch.code >= 0x41 && ch.code <= 0x5A) {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c.code >= 0x41 && c.code <= 0x5A) {
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        @JvmStatic
        fun toAsciiUpperCase(s: String): String {
            var i = 0
            val length = s.length
            while (i < length) {
                val ch = s[i]
                if (ch.code >= 0x61 && ch.code <= 0x7A) {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c.code >= 0x61 && c.code <= 0x7A) {
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        @JvmStatic
        fun <T : Any> updateAtomic(reference: AtomicReference<T>, transform: (T) -> T) {
            while (true) {
                val snapshot: T = reference.get()
                val updated: T = transform(snapshot)
                while (true) {
                    if (reference.compareAndSet(snapshot, updated)) {
                        return
                    }
                    if (reference.get() !== snapshot) {
                        break
                    }
                }
            }
        }

        @JvmField
        val MODULUS_WIDE = intArrayOf(
            0x169, 0, 0, 0, 0, 0, 0, 0,
            -19, -1, -1, -1, -1, -1, -1, 0x3FFFFFFF
        )

        /** Reduces a 16-word product modulo 2^255 - 19. */
        @JvmStatic
        fun fieldReduce(lhs: IntArray, dst: IntArray) {
            val top = lhs[7]
            var c = top
            for (i in 0 until 8) {
                val v = lhs[i + 8]
                dst[i] = (c ushr 31) or (v shl 1)
                c = v
            }

            var acc = 0L
            for (i in 0 until 8) {
                acc = (dst[i].toLong() and 0xFFFFFFFFL) * 19L + (lhs[i].toLong() and 0xFFFFFFFFL) + (acc ushr 32)
                dst[i] = acc.toInt()
            }

            val low = dst[7]
            dst[7] = Nat.addWordTo(7, ((low ushr 31) - (top ushr 31) + ((acc ushr 32).toInt() shl 1)) * 19, dst) +
                (low and 0x7fffffff)

            if (Nat256.gte(dst, MODULUS_P)) {
                fieldAddNineteen(dst)
            }
        }

        @JvmStatic
        fun fieldAddNineteen(dst: IntArray) {
            var c = (dst[0].toLong() and 0xffffffffL) + 19L
            dst[0] = c.toInt()
            c = c shr 32
            if (c != 0L) {
                c = Nat.incAt(7, dst, 1).toLong()
            }
            dst[7] = ((dst[7].toLong() and 0xffffffffL) - 0x80000000L + c).toInt()
        }

        @JvmStatic
        fun fieldNormalize(lhs: IntArray, dst: IntArray) {
            Nat.shiftUpBit(8, lhs, 0, dst)

            if (Nat256.gte(dst, MODULUS_P)) {
                fieldAddNineteen(dst)
            }
        }

        @JvmStatic
        fun hashMix(i: Int): Int {
            var hash = i
            hash = hash * -862048943
            hash = Integer.rotateLeft(hash, 15)
            hash = hash * 461845907
            return hash
        }

        @JvmStatic
        fun fieldSubOne(dst: IntArray) {
            val x = (dst[0].toLong() and 0xffffffffL) - 1L
            dst[0] = x.toInt()
            var c = x shr 32
            if (c != 0L) {
                c += (dst[1].toLong() and 0xffffffffL)
                dst[1] = c.toInt()
                c = (c shr 32) + (dst[2].toLong() and 0xffffffffL)
                dst[2] = c.toInt()
                c = c shr 32
            }
            val top = (dst[3].toLong() and 0xffffffffL) + 1L + c
            dst[3] = top.toInt()
            if (top shr 32 != 0L) {
                Nat.incAt(7, dst, 4)
            }
        }

        @JvmStatic
        fun fieldAddReduced(lhs: IntArray, rhs: IntArray, dst: IntArray) {
            if (Nat224.add(lhs, rhs, dst) != 0 || (dst[6] == -1 && Nat224.gte(dst, REDUCTION_CORRECTION))) {
                fieldSubOne(dst)
            }
        }

        @JvmStatic
        fun fieldMulWide(lhs: IntArray, rhs: IntArray, dst: IntArray) {
            val tt = IntArray(16)
            Nat256.mul(lhs, rhs, tt)
            fieldReduce(tt, dst)
        }

        @JvmStatic
        fun fieldMulSmall(i: Int, dst: IntArray) {
            val top = dst[7]
            dst[7] = Nat.addWordTo(7, ((i shl 1) or (top ushr 31)) * 19, dst) + (top and 0x7fffffff)
            if (Nat256.gte(dst, MODULUS_P)) {
                fieldAddNineteen(dst)
            }
        }

        @JvmStatic
        fun fieldSubSmall(i: Int, dst: IntArray) {
            val c: Long
            if (i != 0) {
                val i64 = i.toLong() and 0xffffffffL
                val v = (dst[0].toLong() and 0xffffffffL) - i64
                dst[0] = v.toInt()
                var carry = v shr 32
                if (carry != 0L) {
                    carry += (dst[1].toLong() and 0xffffffffL)
                    dst[1] = carry.toInt()
                    carry = (carry shr 32) + (dst[2].toLong() and 0xffffffffL)
                    dst[2] = carry.toInt()
                    carry = carry shr 32
                }
                val top = (dst[3].toLong() and 0xffffffffL) + i64 + carry
                dst[3] = top.toInt()
                c = top shr 32
            } else {
                c = 0L
            }
            if ((c != 0L && Nat.incAt(7, dst, 4) != 0) ||
                (dst[6] == -1 && Nat224.gte(dst, REDUCTION_CORRECTION))
            ) {
                fieldSubOne(dst)
            }
        }

        /** Builds the shifted multiplication table used by [fieldMulBits]. */
        @JvmStatic
        fun fieldShiftReduce(lhs: LongArray): LongArray {
            val tt = LongArray(288)
            System.arraycopy(lhs, 0, tt, 9, 9)

            var remaining = 7
            var tOff = 0
            var c = 0L
            while (true) {
                c = 0L
                if (remaining <= 0) {
                    break
                }
                tOff += 18
                val src = tOff ushr 1
                for (j in 0 until 9) {
                    val v = tt[src + j]
                    tt[tOff + j] = (c ushr 63) or (v shl 1)
                    c = v
                }
                val topIndex = tOff + 8
                val top = tt[topIndex]
                val b = top ushr 59
                tt[tOff] = (b shl 10) xor ((b shl 2) xor b xor (b shl 5)) xor tt[tOff]
                tt[topIndex] = top and 0x7FFFFFFFFFFFFFFL

                val sumOff = tOff + 9
                for (j in 0 until 9) {
                    tt[sumOff + j] = tt[9 + j] xor tt[tOff + j]
                }
                remaining--
            }

            for (i in 0 until 144) {
                val v = tt[i]
                tt[144 + i] = (c ushr 60) or (v shl 4)
                c = v
            }

            return tt
        }

        @JvmStatic
        fun fieldMulLongsReduced(lhs: LongArray, rhs: LongArray, dst: LongArray) {
            val tt = LongArray(18)
            fieldMulCore(lhs, rhs, tt)
            fieldReduceLongs(tt, dst)
        }

        @JvmStatic
        fun fieldMulAddToExt(lhs: LongArray, rhs: LongArray, dst: LongArray) {
            val tt = LongArray(18)
            fieldMulCore(lhs, rhs, tt)
            for (i in 0 until 18) {
                dst[i] = dst[i] xor tt[i]
            }
        }

        @JvmStatic
        fun fieldMulInto(lhs: IntArray, rhs: IntArray, dst: IntArray) {
            val tt = IntArray(14)
            Nat224.mul(lhs, rhs, tt)
            fieldReduceWide(tt, dst)
        }

        /** Multiplies using a table built by [fieldShiftReduce]; odd words first, then even words. */
        @JvmStatic
        fun fieldMulBits(lhs: LongArray, rhs: LongArray, out: LongArray) {
            val tt = LongArray(18)

            var shift = 56
            while (shift >= 0) {
                var yDigit = 1
                while (yDigit < 9) {
                    val nib = (lhs[yDigit] ushr shift).toInt()
                    val zOffA = (nib and 0x0F) * 9
                    val zOffB = (((nib ushr 4) and 0x0F) + 16) * 9
                    val tOff = yDigit - 1
                    for (i in 0 until 9) {
                        tt[tOff + i] = tt[tOff + i] xor (rhs[zOffA + i] xor rhs[zOffB + i])
                    }
                    yDigit += 2
                }

                var vc = 0L
                for (i in 0 until 16) {
                    val v = tt[i]
                    tt[i] = (vc ushr 56) or (v shl 8)
                    vc = v
                }
                shift -= 8
            }

            shift = 56
            while (shift >= 0) {
                var yDigit = 0
                while (yDigit < 9) {
                    val nib = (lhs[yDigit] ushr shift).toInt()
                    val zOffA = (nib and 0x0F) * 9
                    val zOffB = (((nib ushr 4) and 0x0F) + 16) * 9
                    for (i in 0 until 9) {
                        tt[yDigit + i] = tt[yDigit + i] xor (rhs[zOffA + i] xor rhs[zOffB + i])
                    }
                    yDigit += 2
                }

                if (shift > 0) {
                    var vc = 0L
                    for (n in 0 until 18) {
                        val v = tt[n]
                        tt[n] = (vc ushr 56) or (v shl 8)
                        vc = v
                    }
                }
                shift -= 8
            }

            fieldReduceLongs(tt, out)
        }

        /** Karatsuba-style carry-less multiplication of two 9-word values into 18 words. */
        @JvmStatic
        fun fieldMulCore(lhs: LongArray, rhs: LongArray, dst: LongArray) {
            val tt = LongArray(16)

            for (i in 0 until 9) {
                mulLongSlice(tt, lhs[i], rhs[i], dst, i shl 1)
            }
            val z0 = dst[0]
            val z1 = dst[1]

            val s2 = dst[2] xor z0
            val r1 = s2 xor z1
            dst[1] = r1
            val s3 = z1 xor dst[3]
            val s4 = s2 xor dst[4]
            val r2 = s4 xor s3
            dst[2] = r2
            val s5 = s3 xor dst[5]
            val s6 = s4 xor dst[6]
            val r3 = s6 xor s5
            dst[3] = r3
            val s7 = s5 xor dst[7]
            val s8 = s6 xor dst[8]
            val r4 = s8 xor s7
            dst[4] = r4
            val s9 = s7 xor dst[9]
            val s10 = s8 xor dst[10]
            val r5 = s10 xor s9
            dst[5] = r5
            val s11 = s9 xor dst[11]
            val s12 = s10 xor dst[12]
            val r6 = s12 xor s11
            dst[6] = r6
            val s13 = s11 xor dst[13]
            val s14 = s12 xor dst[14]
            val r7 = s14 xor s13
            dst[7] = r7
            val s15 = s13 xor dst[15]
            val s16 = s14 xor dst[16]
            val r8 = s16 xor s15
            dst[8] = r8
            val s17 = s15 xor dst[17] xor s16
            dst[9] = z0 xor s17
            dst[10] = r1 xor s17
            dst[11] = r2 xor s17
            dst[12] = r3 xor s17
            dst[13] = r4 xor s17
            dst[14] = r5 xor s17
            dst[15] = r6 xor s17
            dst[16] = r7 xor s17
            dst[17] = r8 xor s17

            mulLongSlice(tt, lhs[0] xor lhs[1], rhs[0] xor rhs[1], dst, 1)
            mulLongSlice(tt, lhs[0] xor lhs[2], rhs[0] xor rhs[2], dst, 2)
            mulLongSlice(tt, lhs[0] xor lhs[3], rhs[0] xor rhs[3], dst, 3)
            mulLongSlice(tt, lhs[1] xor lhs[2], rhs[1] xor rhs[2], dst, 3)
            mulLongSlice(tt, lhs[0] xor lhs[4], rhs[0] xor rhs[4], dst, 4)
            mulLongSlice(tt, lhs[1] xor lhs[3], rhs[1] xor rhs[3], dst, 4)
            mulLongSlice(tt, lhs[0] xor lhs[5], rhs[0] xor rhs[5], dst, 5)
            mulLongSlice(tt, lhs[1] xor lhs[4], rhs[1] xor rhs[4], dst, 5)
            mulLongSlice(tt, lhs[2] xor lhs[3], rhs[2] xor rhs[3], dst, 5)
            mulLongSlice(tt, lhs[0] xor lhs[6], rhs[0] xor rhs[6], dst, 6)
            mulLongSlice(tt, lhs[1] xor lhs[5], rhs[1] xor rhs[5], dst, 6)
            mulLongSlice(tt, lhs[2] xor lhs[4], rhs[2] xor rhs[4], dst, 6)
            mulLongSlice(tt, lhs[0] xor lhs[7], rhs[0] xor rhs[7], dst, 7)
            mulLongSlice(tt, lhs[1] xor lhs[6], rhs[1] xor rhs[6], dst, 7)
            mulLongSlice(tt, lhs[2] xor lhs[5], rhs[2] xor rhs[5], dst, 7)
            mulLongSlice(tt, lhs[3] xor lhs[4], rhs[3] xor rhs[4], dst, 7)
            mulLongSlice(tt, lhs[0] xor lhs[8], rhs[0] xor rhs[8], dst, 8)
            mulLongSlice(tt, lhs[1] xor lhs[7], rhs[1] xor rhs[7], dst, 8)
            mulLongSlice(tt, lhs[2] xor lhs[6], rhs[2] xor rhs[6], dst, 8)
            mulLongSlice(tt, lhs[3] xor lhs[5], rhs[3] xor rhs[5], dst, 8)
            mulLongSlice(tt, lhs[1] xor lhs[8], rhs[1] xor rhs[8], dst, 9)
            mulLongSlice(tt, lhs[2] xor lhs[7], rhs[2] xor rhs[7], dst, 9)
            mulLongSlice(tt, lhs[3] xor lhs[6], rhs[3] xor rhs[6], dst, 9)
            mulLongSlice(tt, lhs[4] xor lhs[5], rhs[4] xor rhs[5], dst, 9)
            mulLongSlice(tt, lhs[2] xor lhs[8], rhs[2] xor rhs[8], dst, 10)
            mulLongSlice(tt, lhs[3] xor lhs[7], rhs[3] xor rhs[7], dst, 10)
            mulLongSlice(tt, lhs[4] xor lhs[6], rhs[4] xor rhs[6], dst, 10)
            mulLongSlice(tt, lhs[3] xor lhs[8], rhs[3] xor rhs[8], dst, 11)
            mulLongSlice(tt, lhs[4] xor lhs[7], rhs[4] xor rhs[7], dst, 11)
            mulLongSlice(tt, lhs[5] xor lhs[6], rhs[5] xor rhs[6], dst, 11)
            mulLongSlice(tt, lhs[4] xor lhs[8], rhs[4] xor rhs[8], dst, 12)
            mulLongSlice(tt, lhs[5] xor lhs[7], rhs[5] xor rhs[7], dst, 12)
            mulLongSlice(tt, lhs[5] xor lhs[8], rhs[5] xor rhs[8], dst, 13)
            mulLongSlice(tt, lhs[6] xor lhs[7], rhs[6] xor rhs[7], dst, 13)
            mulLongSlice(tt, lhs[6] xor lhs[8], rhs[6] xor rhs[8], dst, 14)
            mulLongSlice(tt, lhs[7] xor lhs[8], rhs[7] xor rhs[8], dst, 15)
        }

        /** Carry-less 64x64 multiply of x and y, xored into dst[offset] and dst[offset + 1]. */
        @JvmStatic
        fun mulLongSlice(table: LongArray, x: Long, y: Long, dst: LongArray, offset: Int) {
            table[1] = y
            var k = 2
            while (k < 16) {
                table[k] = table[k ushr 1] shl 1
                table[k + 1] = table[k] xor y
                k += 2
            }

            val low = x.toInt()
            var lo = table[low and 0xf] xor (table[(low ushr 4) and 0xf] shl 4)
            var hi = 0L
            var shift = 56
            do {
                val bits = (x ushr shift).toInt()
                val u = table[bits and 0xf]
                val v = (table[(bits ushr 4) and 0xf] shl 4) xor u
                lo = lo xor (v shl shift)
                hi = hi xor (v ushr -shift)
                shift -= 8
            } while (shift > 0)

            var xs = x
            for (bit in 0 until 7) {
                xs = (xs and -0x0101010101010102L) ushr 1
                hi = hi xor (((y shl bit) shr 63) and xs)
            }

            dst[offset] = dst[offset] xor lo
            dst[offset + 1] = dst[offset + 1] xor hi
        }

        /** Reduces an 18-word binary polynomial modulo x^571 + x^10 + x^5 + x^2 + 1. */
        @JvmStatic
        fun fieldReduceLongs(lhs: LongArray, dst: LongArray) {
            val t9 = lhs[9]
            val t17 = lhs[17]
            val v0 = t9 xor (t17 ushr 59) xor (t17 ushr 57) xor (t17 ushr 54) xor (t17 ushr 49)
            var v1 = (t17 shl 15) xor (lhs[8] xor (t17 shl 5) xor (t17 shl 7) xor (t17 shl 10))

            for (i in 16 downTo 10) {
                val t = lhs[i]
                dst[i - 8] = v1 xor (t ushr 59) xor (t ushr 57) xor (t ushr 54) xor (t ushr 49)
                v1 = lhs[i - 9] xor (t shl 5) xor (t shl 7) xor (t shl 10) xor (t shl 15)
            }

            dst[1] = v1 xor (v0 ushr 59) xor (v0 ushr 57) xor (v0 ushr 54) xor (v0 ushr 49)
            val low = (v0 shl 15) xor (lhs[0] xor (v0 shl 5) xor (v0 shl 7) xor (v0 shl 10))

            val top = dst[8]
            val overflow = top ushr 59
            dst[0] = low xor overflow xor (overflow shl 2) xor (overflow shl 5) xor (overflow shl 10)
            dst[8] = 0x7FFFFFFFFFFFFFFL and top
        }

        @JvmStatic
        fun fieldSquareInts(lhs: IntArray, dst: IntArray) {
            val tt = IntArray(16)
            Nat256.square(lhs, tt)
            fieldReduce(tt, dst)
        }

        @JvmStatic
        fun fieldPowSquare(lhs: IntArray, count: Int, dst: IntArray) {
            val tt = IntArray(16)
            Nat256.square(lhs, tt)
            fieldReduce(tt, dst)
            for (i in 1 until count) {
                Nat256.square(dst, tt)
                fieldReduce(tt, dst)
            }
        }

        @JvmStatic
        fun fieldPowSquareLongs(lhs: LongArray, count: Int, dst: LongArray) {
            val tt = LongArray(18)
            squareLongs(lhs, tt)
            fieldReduceLongs(tt, dst)
            for (i in 1 until count) {
                squareLongs(dst, tt)
                fieldReduceLongs(tt, dst)
            }
        }

        @JvmStatic
        fun squareLongs(lhs: LongArray, dst: LongArray) {
            Interleave.expand64To128(lhs, 0, 9, dst, 0)
        }

        @JvmStatic
        fun fieldSubMod(lhs: IntArray, rhs: IntArray, dst: IntArray) {
            if (Nat256.sub(lhs, rhs, dst) != 0) {
                var x = dst[0].toLong() and 0xffffffffL
                x -= 0x13L
                dst[0] = x.toInt()
                x = x shr 32
                if (x != 0L) {
                    x = Nat.decAt(7, dst, 1).toLong()
                }

                x += dst[7].toLong() and 0xffffffffL
                x += 0x80000000L
                dst[7] = x.toInt()
            }
        }

        @JvmStatic
        fun fieldAddMod(lhs: IntArray, rhs: IntArray, dst: IntArray) {
            if (Nat224.sub(lhs, rhs, dst) != 0) {
                var c: Long

                c = 0x1L + (dst[0].toLong() and 0xffffffffL)
                dst[0] = c.toInt()
                c = c shr 32
                if (c != 0L) {
                    c += (dst[1].toLong() and 0xffffffffL)
                    dst[1] = c.toInt()
                    c = c shr 32
                    c += (dst[2].toLong() and 0xffffffffL)
                    dst[2] = c.toInt()
                    c = c shr 32
                }

                c += (dst[3].toLong() and 0xffffffffL) - 1L
                dst[3] = c.toInt()
                c = c shr 32
                if (c != 0L) {
                    Nat.decAt(7, dst, 4)
                }
            }
        }

        @JvmStatic
        fun xorLongs(lhs: LongArray, rhs: LongArray, dst: LongArray) {
            for (i in 0 until 9) {
                dst[i] = lhs[i] xor rhs[i]
            }
        }

        @JvmStatic
        fun fieldSquare(lhs: IntArray, dst: IntArray) {
            val tt = IntArray(14)
            Nat224.square(lhs, tt)
            fieldReduceWide(tt, dst)
        }

        @JvmStatic
        fun fieldSquareLongsReduced(lhs: LongArray, dst: LongArray) {
            val tt = LongArray(18)
            squareLongs(lhs, tt)
            fieldReduceLongs(tt, dst)
        }

        /** Reduces a 14-word product modulo 2^224 - 2^96 + 1. */
        @JvmStatic
        fun fieldReduceWide(lhs: IntArray, dst: IntArray) {
            val z10 = lhs[10].toLong() and 0xFFFFFFFFL
            val z11 = lhs[11].toLong() and 0xFFFFFFFFL
            val z12 = lhs[12].toLong() and 0xFFFFFFFFL
            val z13 = lhs[13].toLong() and 0xFFFFFFFFL

            val c7 = (lhs[7].toLong() and 0xFFFFFFFFL) + z11 - 1L
            val c8 = (lhs[8].toLong() and 0xFFFFFFFFL) + z12
            val c9 = (lhs[9].toLong() and 0xFFFFFFFFL) + z13

            val x0 = (lhs[0].toLong() and 0xFFFFFFFFL) - c7
            val low0 = x0 and 0xFFFFFFFFL
            val x1 = (lhs[1].toLong() and 0xFFFFFFFFL) - c8 + (x0 shr 32)
            val d1 = x1.toInt()
            dst[1] = d1
            val x2 = (lhs[2].toLong() and 0xFFFFFFFFL) - c9 + (x1 shr 32)
            val d2 = x2.toInt()
            dst[2] = d2
            val x3 = (lhs[3].toLong() and 0xFFFFFFFFL) + c7 - z10 + (x2 shr 32)
            val x4 = (lhs[4].toLong() and 0xFFFFFFFFL) + c8 - z11 + (x3 shr 32)
            dst[4] = x4.toInt()
            val x5 = (lhs[5].toLong() and 0xFFFFFFFFL) + c9 - z12 + (x4 shr 32)
            dst[5] = x5.toInt()
            val x6 = (lhs[6].toLong() and 0xFFFFFFFFL) + z10 - z13 + (x5 shr 32)
            dst[6] = x6.toInt()

            val carry = (x6 shr 32) + 1L
            var word3 = (x3 and 0xFFFFFFFFL) + carry
            val word0 = low0 - carry
            dst[0] = word0.toInt()
            var c = word0 shr 32
            if (c != 0L) {
                c += (d1.toLong() and 0xFFFFFFFFL)
                dst[1] = c.toInt()
                c = (c shr 32) + (d2.toLong() and 0xFFFFFFFFL)
                dst[2] = c.toInt()
                word3 += c shr 32
            }
            dst[3] = word3.toInt()

            if ((word3 shr 32 != 0L && Nat.incAt(7, dst, 4) != 0) ||
                (dst[6] == -1 && Nat224.gte(dst, REDUCTION_CORRECTION))
            ) {
                fieldSubOne(dst)
            }
        }

        @JvmField
        val VECTOR_ATTRS = intArrayOf(
            android.R.attr.name, android.R.attr.tint, android.R.attr.height, android.R.attr.width,
            android.R.attr.alpha, android.R.attr.autoMirrored, android.R.attr.tintMode,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight
        )

        @JvmField
        val GROUP_ATTRS = intArrayOf(
            android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY,
            android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation,
            android.R.attr.translateX, android.R.attr.translateY
        )

        @JvmField
        val PATH_ATTRS = intArrayOf(
            android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData,
            android.R.attr.strokeColor, android.R.attr.strokeWidth,
            android.R.attr.trimPathStart, android.R.attr.trimPathEnd, android.R.attr.trimPathOffset,
            android.R.attr.strokeLineCap, android.R.attr.strokeLineJoin,
            android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha,
            android.R.attr.fillAlpha, android.R.attr.fillType
        )

        @JvmField
        val CLIP_PATH_ATTRS = intArrayOf(android.R.attr.name, android.R.attr.pathData)

        /**
         * Returns the HSL lightness of a color, clamped to 0.0..1.0.
         *
         * @param color the target color int
         * @return lightness `(max + min) / 2` of the RGB components
         */
        @JvmStatic
        fun colorLightness(color: Int): Float {
            val hsl = FloatArray(4)

            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)

            val rf = r / 255f
            val gf = g / 255f
            val bf = b / 255f

            val max = max(rf, max(gf, bf))
            val min = min(rf, min(gf, bf))
            val deltaMaxMin = max - min

            var h: Float
            val s: Float
            val l: Float = (max + min) / 2f

            if (max == min) {
                h = 0f
                s = 0f
            } else {
                when (max) {
                    rf -> {
                        h = (gf - bf) / deltaMaxMin % 6f
                    }
                    gf -> {
                        h = (bf - rf) / deltaMaxMin + 2f
                    }
                    else -> {
                        h = (rf - gf) / deltaMaxMin + 4f
                    }
                }

                s = deltaMaxMin / (1f - Math.abs(2f * l - 1f))
            }

            h = (h * 60f) % 360f
            if (h < 0) {
                h += 360f
            }

            hsl[0] = constrain(h, 0f, 360f)
            hsl[1] = constrain(s, 0f, 1f)
            hsl[2] = constrain(l, 0f, 1f)
            return hsl[2]
        }

        private fun constrain(value: Float, low: Float, high: Float): Float =
            if (value < low) low else min(value, high)
    }
}
