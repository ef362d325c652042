/*
 * Holds a font request (family list, weight, style, variant, size), compared by value over all
 * five fields, and turns it into font descriptors. resolveAssets builds one JGOFontDescriptor per
 * family entry through JGOFontDescriptor.fromFilename and merges that entry's own weight and
 * italic flags with the request's.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.assets.JGOFontDescriptor

class JGOFontParams(
    val family: List<String>,
    val weight: JGOFontParams.FontWeight,
    val style: JGOFontParams.FontStyle,
    val variant: JGOFontParams.FontVariant,
    val size: Int
) {
    enum class FontWeight(val names: Set<String>, val value: Int) {
        THIN(setOf("thin"), 100),
        EXTRA_LIGHT(setOf("extraLight", "ultraLight"), 200),
        LIGHT(setOf("light"), 300),
        NORMAL(setOf("normal", "regular", "book"), 400),
        MEDIUM(setOf("medium"), 500),
        SEMI_BOLD(setOf("semiBold", "demiBold"), 600),
        BOLD(setOf("bold"), 700),
        EXTRA_BOLD(setOf("extraBold", "ultraBold"), 800),
        BLACK(setOf("black", "heavy"), 900);

        /**
         * setOf keeps insertion order, so the key is the first alias listed, e.g. "extraLight" for
         * EXTRA_LIGHT, and toString returns it.
         */
        val key: String get() = names.first()
        override fun toString(): String = key

        companion object

    }

    enum class FontStyle(val key: String) {
        NORMAL("normal"),
        ITALIC("italic"),
        OBLIQUE("oblique");

        override fun toString(): String = key
    }

    enum class FontVariant(val key: String) {
        NONE("none"),
        SMALLCAPS("small-caps");

        override fun toString(): String = key
    }

    companion object {
        /**
         * Its family list is empty, so resolveAssets on this default yields an empty list.
         */
        val DEFAULT = JGOFontParams(
            family = emptyList(),
            weight = FontWeight.NORMAL,
            style = FontStyle.NORMAL,
            variant = FontVariant.NONE,
            size = 0,
        )
    }

    internal fun resolveAssets(): List<JGOFontDescriptor> {
        // A descriptor weight of NORMAL counts as unset and takes the request weight: a NORMAL
        // entry with a BOLD request gives BOLD, while a BOLD entry keeps BOLD under a LIGHT
        // request. Italic is set if either side asks for it, and only ITALIC counts, not OBLIQUE.
        return family.map(JGOFontDescriptor::fromFilename).map { descriptor ->
            JGOFontDescriptor(
                family = descriptor.family,
                weight = descriptor.weight.takeIf { it != FontWeight.NORMAL } ?: weight,
                italic = descriptor.italic || style == FontStyle.ITALIC,
            )
        }
    }

    override fun toString(): String =
        "JGOFontParams(family=$family, weight=$weight, style=$style, variant=$variant, size=$size)"

    override fun equals(other: Any?): Boolean =
        this === other || other is JGOFontParams &&
                family == other.family &&
                weight == other.weight &&
                style == other.style &&
                variant == other.variant &&
                size == other.size

    /**
     * Combines the same five fields that equals compares, with the usual 31 multiplier, so equal
     * params hash equally.
     */
    override fun hashCode(): Int {
        var result = family.hashCode()
        result = 31 * result + weight.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + variant.hashCode()
        result = 31 * result + size
        return result
    }
}
