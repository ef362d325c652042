/*
 * Models the keyword and percentage values an attribute can take, and parses raw strings into them
 * after checking that the keyword fits the attribute key and box type. Each variant renders back
 * to its CSS-like text, which toString also returns. Parsing tries a percentage first for
 * position, corner and spacing keys. It then matches keywords case-insensitively and returns null
 * when a keyword is unknown or not allowed for that key.
 */
package com.calreren.sdk.box.params

sealed class PositionValue {
    override fun toString() = toCss()
    abstract fun toCss(): String

    data class Percent(val value: Float): PositionValue() {
        /**
         * The Float is printed as is, so Percent(50f) renders as "50.0%".
         */
        override fun toCss() = "$value%"
        companion object {
            // Accepts values such as "50%"; anything else yields null.
            fun parse(value: String?): Percent? {
                if (value.isNullOrEmpty() || !value.endsWith('%')) return null
                val length = value.length
                // A lone "%" is rejected here, before the substring would be empty; " 50 %" still
                // parses to 50 because the number part is trimmed.
                if (length < 2) return null
                return value.substring(0, length - 1).trim().toFloatOrNull()?.let { Percent(it) }
            }
        }
    }

    object AutoValue : PositionValue() {
        override fun toCss() = "auto"
    }

    object ProportionalValue : PositionValue() {
        override fun toCss() = "proportional"
    }

    object LeftValue : PositionValue() {
        override fun toCss() = "left"
    }

    object CenterValue : PositionValue() {
        override fun toCss() = "center"
    }

    object RightValue : PositionValue() {
        override fun toCss() = "right"
    }

    object TopValue : PositionValue() {
        override fun toCss() = "top"
    }

    object MiddleValue : PositionValue() {
        override fun toCss() = "middle"
    }

    object BottomValue : PositionValue() {
        override fun toCss() = "bottom"
    }

    object ClosestSideValue : PositionValue() {
        override fun toCss() = "closest-side"
    }

    object ClosestCornerValue : PositionValue() {
        override fun toCss() = "closest-corner"
    }
    object FarthestSideValue : PositionValue() {
        override fun toCss() = "farthest-side"
    }
    object FarthestCornerValue : PositionValue() {
        override fun toCss() = "farthest-corner"
    }

    object CustomValue : PositionValue() {
        override fun toCss() = "custom"
    }
    object BuiltinValue : PositionValue() {
        override fun toCss() = "builtin"
    }
    object ConstantValue : PositionValue() {
        override fun toCss() = "constant"
    }

    companion object {
        /**
         * Always checks against a plain box type, so "proportional", which needs an image box, is
         * never reported as parsable here.
         */
        fun isParsable(key: String?, nodeAttr: JGONodeAttributeKey): Boolean =
            parse(key, nodeAttr, JGOBoxType.BOX) != null

        fun parse(
            key: String?,
            observableKey: JGONodeAttributeKey,
            boxType: JGOBoxType,
        ): PositionValue? {
            // Only the intrinsic bounds keys count as positioned, so they can take percentages.
            val isPositioned = when(observableKey) {
                JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_LEFT,
                JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_TOP,
                JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT,
                JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH -> true
                else -> false
            }

            val isBorderRadius = when(observableKey) {
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT,
                JGONodeAttributeKey.BOX_ROUNDED_CORNERS -> true
                else -> false
            }

            val isOutset = when(observableKey) {
                JGONodeAttributeKey.BOX_MARGIN_LEFT,
                JGONodeAttributeKey.BOX_MARGIN_TOP,
                JGONodeAttributeKey.BOX_MARGIN_RIGHT,
                JGONodeAttributeKey.BOX_MARGIN_BOTTOM,
                JGONodeAttributeKey.BOX_PADDING_LEFT,
                JGONodeAttributeKey.BOX_PADDING_TOP,
                JGONodeAttributeKey.BOX_PADDING_RIGHT,
                JGONodeAttributeKey.BOX_PADDING_BOTTOM -> true
                else -> false
            }

            // Percentages are accepted only for these position, corner-radius and spacing keys. A
            // leading caret is dropped first, so "^50%" also parses to Percent(50).
            if (isPositioned || isBorderRadius || isOutset) {
                val value = Percent.parse(ParsedAttributeValue.stripCaretPrefix(key))
                if (value != null) {
                    return value
                }
            }
            // A null or empty key stops here; this also keeps the key[0] check below from failing
            // on an empty string.
            if (key.isNullOrEmpty()) return null
            // "auto" is accepted for intrinsic width, intrinsic height and flexbox align-self
            // only.
            val isSizeKey = observableKey == JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH
                    || observableKey == JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT
                    || observableKey == JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF
            // Horizontal keywords apply to the intrinsic left key and the gradient start x, with
            // "start" and "end" as aliases of left and right.
            val isLeftKey = observableKey == JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_LEFT
                    || observableKey == JGONodeAttributeKey.GRADIENTBOX_START_X

            val isTopKey = observableKey == JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_TOP
                    || observableKey == JGONodeAttributeKey.GRADIENTBOX_START_Y
            // The closest and farthest keywords apply only to the gradient radius key.
            val isRadiusKey = observableKey == JGONodeAttributeKey.GRADIENTBOX_RADIUS

            return when {
                // A known keyword on the wrong key returns null here rather than falling through,
                // so "auto" on a margin key gives null.
                key.equals("auto", true) -> if (isSizeKey) AutoValue else null
                // "proportional" needs both an image box and an intrinsic width or height key;
                // otherwise it yields null.
                key.equals("proportional", true) -> if (boxType == JGOBoxType.IMAGE
                    && (observableKey == JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH
                            || observableKey == JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT)) {
                    ProportionalValue
                } else null

                key.equals("start", true) || key.equals("left", true) -> if (isLeftKey) LeftValue else null
                key.equals("center", true) -> if (isLeftKey) CenterValue else null
                key.equals("end", true) || key.equals("right", true) -> if (isLeftKey) RightValue else null

                key.equals("top", true) -> if (isTopKey) TopValue else null
                key.equals("middle", true) -> if (isTopKey) MiddleValue else null
                key.equals("bottom", true) -> if (isTopKey) BottomValue else null

                key.equals("farthest-corner", true) -> if (isRadiusKey) FarthestCornerValue else null
                key.equals("farthest-side", true) -> if (isRadiusKey) FarthestSideValue else null
                key.equals("closest-corner", true) -> if (isRadiusKey) ClosestCornerValue else null
                key.equals("closest-side", true) -> if (isRadiusKey) ClosestSideValue else null
                // Any other caret-prefixed key becomes CustomValue whatever the attribute; "^50%"
                // on a key that does not take percentages ends up here too.
                key[0] == '^' -> CustomValue
                else -> null
            }
        }

    }
}

typealias PositionValueType = PositionValue
