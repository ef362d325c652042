/*
 * Defines the fixed set of observable box attribute keys, each paired with the string name used
 * for it in JSON, and turns incoming names back into keys. The companion builds a name-to-key map
 * once, from every constant except NONE, and fails during initialization if two constants share a
 * name. lookupByJsonName resolves a name by exact match and returns NONE for null, empty or
 * unknown input. parseAttributeKey first sends the four plain bounds names to their intrinsic keys
 * and otherwise hands off to lookupByJsonName.
 */
package com.calreren.sdk.box.params

/**
 * Attributes represent observable box properties. This set of well-known properties provides a way of reasoning about
 * the kind of data that consumers can observe from a box.
 */
public enum class JGONodeAttributeKey(public val jsonName: String) {
    /**
     * Reserved for internal use to identify "not an observable state value"
     */
    NONE("unknown"),

    /**
     * The lastValue property of a variable node.
     */
    VARIABLE_LASTVALUE("var_lastValue"),

    /**
     * The defaultValue property of a variable node.
     */
    VARIABLE_DEFAULTVALUE("var_defaultValue"),

    /**
     * The last updated time of a variable node.
     */
    VARIABLE_LASTUPDATED("var_lastUpdated"),

    /**
     * Keys from here on carry no doc comments. Their jsonName strings are what lookupByJsonName
     * matches, with case significant, and each must differ from every other name in the enum.
     */
    BOX_IS_ROOTBOX("isRoot"),
    BOX_IS_ENV("isEnv"),
    BOX_CHILDREN("children"),

    BOX_OPACITY("opacity"),
    BOX_VISIBLE("visible"),
    BOX_ACCESSIBILITY_LABEL("accessibilityLabel"),

    BOX_PRESS_CONFIRMATION("pressConfirmation"),
    BOX_PRESS_CONFIRMATION_MESSAGE("pressConfirmationMessage"),
    BOX_PRESS_CONFIRMATION_NO_LABEL("pressConfirmationNoLabel"),
    BOX_PRESS_CONFIRMATION_YES_LABEL("pressConfirmationYesLabel"),

    BOX_FG_COLOR("fgColor"),
    BOX_OVERLAY_COLOR("overlayColor"),
    BOX_BG_COLOR("bgColor"),
    BOX_BLUR("blur"),

    /**
     * The plural constant BOX_BORDERS uses the singular name "border", so a jsonName can't be
     * derived from its constant name. Resolve names through the companion instead.
     */
    BOX_BORDERS("border"),
    BOX_BORDER_LEFT("borderLeft"),
    BOX_BORDER_TOP("borderTop"),
    BOX_BORDER_RIGHT("borderRight"),
    BOX_BORDER_BOTTOM("borderBottom"),

    BOX_BORDER_COLORS("borderColor"),
    BOX_BORDER_COLOR_LEFT("borderColorLeft"),
    BOX_BORDER_COLOR_RIGHT("borderColorRight"),
    BOX_BORDER_COLOR_TOP("borderColorTop"),
    BOX_BORDER_COLOR_BOTTOM("borderColorBottom"),

    BOX_ROUNDED_CORNERS("roundedCorners"),
    BOX_ROUNDED_CORNER_TOPLEFT("roundedCornerTopLeft"),
    BOX_ROUNDED_CORNER_TOPRIGHT("roundedCornerTopRight"),
    BOX_ROUNDED_CORNER_BOTTOMRIGHT("roundedCornerBottomRight"),
    BOX_ROUNDED_CORNER_BOTTOMLEFT("roundedCornerBottomLeft"),

    BOX_BOUNDS_INTRINSIC_LEFT("intrinsicLeft"),
    BOX_BOUNDS_INTRINSIC_TOP("intrinsicTop"),
    BOX_BOUNDS_INTRINSIC_WIDTH("intrinsicWidth"),
    BOX_BOUNDS_INTRINSIC_HEIGHT("intrinsicHeight"),
    /**
     * lookupByJsonName finds these four plain bounds keys, but parseAttributeKey never returns
     * them. It redirects "left", "top", "width" and "height" to the intrinsic keys above.
     */
    BOX_BOUNDS_LEFT("left"),
    BOX_BOUNDS_TOP("top"),
    BOX_BOUNDS_WIDTH("width"),
    BOX_BOUNDS_HEIGHT("height"),
    BOX_BOUNDS_MIN_CONTENT_WIDTH("minContentWidth"),
    BOX_BOUNDS_MIN_CONTENT_HEIGHT("minContentHeight"),
    BOX_BOUNDS_MAX_CONTENT_WIDTH("maxContentWidth"),
    BOX_BOUNDS_MAX_CONTENT_HEIGHT("maxContentHeight"),
    BOX_BOUNDS_FIT_CONTENT_WIDTH("fitContentWidth"),
    BOX_BOUNDS_FIT_CONTENT_HEIGHT("fitContentHeight"),

    BOX_MARGINS("margin"),
    BOX_MARGIN_LEFT("marginLeft"),
    BOX_MARGIN_TOP("marginTop"),
    BOX_MARGIN_RIGHT("marginRight"),
    BOX_MARGIN_BOTTOM("marginBottom"),
    BOX_PADDINGS("padding"),
    BOX_PADDING_LEFT("paddingLeft"),
    BOX_PADDING_TOP("paddingTop"),
    BOX_PADDING_RIGHT("paddingRight"),
    BOX_PADDING_BOTTOM("paddingBottom"),
    BOX_ELEVATION("elevation"),
    BOX_GAP("gap"),
    BOX_ROW_GAP("rowGap"),
    BOX_COLUMN_GAP("columnGap"),
    BOX_CONSTRAINTS_INNER_WIDTH("innerWidth"),
    BOX_CONSTRAINTS_INNER_HEIGHT("innerHeight"),
    BOX_CONSTRAINTS_OUTER_WIDTH("outerWidth"),
    BOX_CONSTRAINTS_OUTER_HEIGHT("outerHeight"),
    BOX_CONSTRAINTS_EXTENT_X("extentX"),
    BOX_CONSTRAINTS_EXTENT_Y("extentY"),
    BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X("maxChildExtentX"),
    BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y("maxChildExtentY"),

    BOX_INCLUDE("include"),
    BOX_INCLUDE_CONTENTID("includeContentId"),
    BOX_INCLUDE_PARAMS("includeParams"),
    BOX_INCLUDED_SCENE_INSTANCE("included"),

    BOX_SCROLL_X("scrollX"),
    BOX_SCROLL_Y("scrollY"),

    REPLICATORBOX_FIRST_VISIBLE_ITEM_INDEX("firstVisibleItemIndex"),
    REPLICATORBOX_FIRST_VISIBLE_ITEM_OFFSET("firstVisibleItemOffset"),
    REPLICATORBOX_CURRENT_ITEM_INDEX("currentItemIndex"),

    FONT_SIZE("fontSize"),
    FONT_FAMILY("fontFamily"),
    FONT_STYLE("fontStyle"),
    FONT_WEIGHT("fontWeight"),
    FONT_VARIANT("fontVariant"),

    FORMFIELDBOX_FORMID("formId"),
    FORMFIELDBOX_FORMFIELDID("formFieldId"),
    FORMFIELDBOX_CURRENTVALUE("currentValue"),
    /**
     * VARIABLE_DEFAULTVALUE uses "var_defaultValue", which leaves "defaultValue" to this key
     * alone. lookupByJsonName("defaultValue") therefore returns this form-field key.
     */
    FORMFIELDBOX_DEFAULTVALUE("defaultValue"),
    FORMFIELDBOX_ROLLBACKVALUE("rollbackValue"),
    FORMFIELDBOX_FOCUSED("focused"),
    FORMFIELDBOX_VALID("valid"),
    FORMFIELDBOX_ENABLED("enabled"),
    FORMFIELDBOX_TEXT_ISPASSWORD("password"),
    FORMFIELDBOX_TEXT_PLACEHOLDER("placeholder"),
    FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR("placeholderColor"),
    FORMFIELDBOX_TEXT_KEYBOARD("keyboard"),
    FORMFIELDBOX_TEXT_CAPITALIZATION("capitalization"),
    FORMFIELDBOX_TEXT_CONTENT_TYPE("contentType"),
    FORMFIELDBOX_TEXT_ENTER_KEY_HINT("enterKeyHint"),
    FORMFIELDBOX_EDITTEXT_HEIGHT("editTextHeight"),
    FORMFIELDBOX_VALIDATORS("validators"),
    FORMFIELDBOX_ALLOWEDCHARS("allowedChars"),
    FORMFIELDBOX_VALIDATION("validation"),
    FORMFIELDBOX_SUBMIT_REQUIREPIN("requirePIN"),
    FORMFIELDBOX_SUBMIT_URL("submitUrl"),
    FORMFIELDBOX_SUBMIT_TIMEOUT("submitTimeout"),

    IMAGEBOX_IMAGE_SOURCE("imgSrc"),
    IMAGEBOX_IMAGE_POSITION("imgPosition"),
    IMAGEBOX_IMAGE_SIZE("imgSize"),
    IMAGEBOX_IMAGE_REPEAT("imgRepeat"),

    IMAGEBOX_ZOOM("zoom"),
    IMAGEBOX_PAN_X("panX"),
    IMAGEBOX_PAN_Y("panY"),
    IMAGEBOX_ZOOMABLE("zoomable"),
    IMAGEBOX_NATURAL_WIDTH("naturalWidth"),
    IMAGEBOX_NATURAL_HEIGHT("naturalHeight"),
    IMAGEBOX_NATURAL_ASPECT_RATIO("naturalAspectRatio"),

    VIDEOBOX_VIDEO_SOURCE("source"),
    VIDEOBOX_VIDEO_AUTOPLAY("autoplay"),

    /**
     * BOX_LOOP, BOX_MAXLENGTH, BOX_COLOR and BOX_ORIENTATION sit among type-specific groups but
     * carry the BOX_ prefix. Their short names, such as "loop" and "color", can still be declared
     * only once in the whole enum.
     */
    BOX_LOOP("loop"),
    VIDEOBOX_VIDEO_GRAVITY("gravity"),
    VIDEOBOX_VIDEO_CONTROLS("controls"),
    VIDEOBOX_VIDEO_VOLUME("volume"),
    VIDEOBOX_VIDEO_PLAYING("playing"),
    VIDEOBOX_VIDEO_CURRENT_TIME("currentTime"),

    /**
     * REPLICATORBOX keys are split across two groups. Position among the constants doesn't affect
     * either lookup in this file, because both match on jsonName only.
     */
    REPLICATORBOX_PREV_SIBLING("prevSibling"),
    REPLICATORBOX_REPLICANT_DATA("replicantData"),
    REPLICATORBOX_REPLICANT_INDEX("replicantIndex"),
    REPLICATORBOX_REPLICATION_DATA("replicationData"),
    REPLICATORBOX_REPLICATION_LAYOUT("replicationLayout"),
    REPLICATORBOX_REPLICATION_TEMPLATE("replicationTemplate"),
    TEXTBOX_TEXT("text"),
    BOX_MAXLENGTH("maxLength"),

    TEXTBOX_TEXT_WIDTH("textWidth"),
    TEXTBOX_TEXT_HEIGHT("textHeight"),
    TEXTBOX_TEXT_INDENT("textIndent"),
    TEXTBOX_TEXT_ALIGN("textAlign"),
    TEXTBOX_TEXT_TRANSFORM("textTransform"),
    TEXTBOX_TEXT_DECORATION("textDecoration"),
    TEXTBOX_MARKUP_SUPPORT("markup"),
    TEXTBOX_LINE_HEIGHT("lineHeight"),
    TEXTBOX_LETTER_SPACING("letterSpacing"),
    TEXTBOX_SHADOW_X("textShadowX"),
    TEXTBOX_SHADOW_Y("textShadowY"),
    TEXTBOX_SHADOW_RADIUS("textShadowRadius"),
    TEXTBOX_SHADOW_COLOR("textShadowColor"),
    /**
     * This key holds "repeat", so IMAGEBOX_IMAGE_REPEAT needs a different name and uses
     * "imgRepeat". All names share one namespace across every box kind.
     */
    TIMERBOX_REPEAT("repeat"),
    TIMERBOX_DURATION("duration"),

    WEBVIEWBOX_INCLUDE_URL("includeUrl"),

    WEBVIEWBOX_REQUEST_METHOD("requestMethod"),
    WEBVIEWBOX_REQUEST_HEADERS("requestHeaders"),
    WEBVIEWBOX_POST_DATA("postData"),
    WEBVIEWBOX_LAST_MESSAGE("lastMessage"),

    PDF_DOCUMENT_URI("documentUri"),
    PDF_CONTINUOUS("continuous"),

    GRADIENTBOX_ANGLE("gradientAngle"),
    GRADIENTBOX_START_COLOR("gradientStartColor"),
    GRADIENTBOX_START_OPACITY("gradientStartOpacity"),
    GRADIENTBOX_END_COLOR("gradientEndColor"),
    GRADIENTBOX_END_OPACITY("gradientEndOpacity"),
    GRADIENTBOX_START_X("gradientStartX"),
    GRADIENTBOX_START_Y("gradientStartY"),
    GRADIENTBOX_RADIUS("gradientRadius"),

    ANNULUSBOX_ANIMATE_CHANGES("animateChanges"),
    ANNULUSBOX_ARC("arc"),
    BOX_COLOR("color"),
    ANNULUSBOX_END_CAP_ROUNDING("endCapRounding"),
    ANNULUSBOX_RADIUS("radius"),
    ANNULUSBOX_START_ANGLE("startAngle"),
    ANNULUSBOX_START_CAP_ROUNDING("startCapRounding"),
    ANNULUSBOX_THICKNESS("thickness"),

    USERINTERACTION_PRESSABLE("pressable"),
    USERINTERACTION_SCROLLABLE("scrollable"),
    USERINTERACTION_SCROLL_DIRECTION("scrollDirection"),
    USERINTERACTION_SCROLL_SNAP("scrollSnap"),

    FLEXBOX_DIRECTION("direction"),
    FLEXBOX_JUSTIFY_CONTENT("justifyContent"),
    FLEXBOX_ALIGN_ITEMS("alignItems"),
    FLEXBOX_ALIGN_CONTENT("alignContent"),
    FLEXBOX_WRAP("wrap"),

    FLEXBOX_CHILD_ATTR_GROW("grow"),
    FLEXBOX_CHILD_ATTR_ALIGN_SELF("alignSelf"),

    FLEXBOX_MAX_CHILD_GROW("maxChildGrow"),
    FLEXBOX_CHILDREN_LAYOUT("childrenLayout"),

    PAGERBOX_CURRENT_PAGE("currentPage"),
    PAGERBOX_CURRENT_PAGE_INDEX("currentPageIndex"),
    PAGERBOX_TRANSITION("transition"),

    BARCODEBOX_FORMAT("format"),
    BARCODEBOX_DATA("data"),
    BARCODEBOX_MAX_BRIGHTNESS("maxBrightness"),

    SLIDERBOX_THUMB_RADIUS("thumbRadius"),
    SLIDERBOX_THUMB_COLOR("thumbColor"),
    SLIDERBOX_TRACK_HEIGHT("trackHeight"),
    BOX_ORIENTATION("orientation"),
    SLIDERBOX_STEPS("steps"),
    SLIDERBOX_MIN_TRACK_COLOR("minimumTrackColor"),
    SLIDERBOX_MAX_TRACK_COLOR("maximumTrackColor"),
    SLIDERBOX_MIN_VALUE("minimumValue"),
    SLIDERBOX_MAX_VALUE("maximumValue"),

    SWITCHBOX_ON_THUMB_COLOR("onThumbColor"),
    SWITCHBOX_OFF_THUMB_COLOR("offThumbColor"),
    SWITCHBOX_ON_TRACK_COLOR("onTrackColor"),
    SWITCHBOX_OFF_TRACK_COLOR("offTrackColor"),

    SIGNATURE_MIN_LINE_WIDTH("minLineWidth"),
    SIGNATURE_MAX_LINE_WIDTH("maxLineWidth"),
    SIGNATURE_IS_BLANK("isBlank"),
    /**
     * The semicolon ends the constant list so the companion can follow. Add new keys above it,
     * with a jsonName not yet used, or the duplicate check throws.
     */
    ;

    /**
     * Because the companion is named, Kotlin callers can write either
     * JGONodeAttributeKey.lookupByJsonName(...) or
     * JGONodeAttributeKey.AttributeKeyLookup.lookupByJsonName(...).
     */
    public companion object AttributeKeyLookup {
        // Maps each key's JSON name to its key (NONE excluded); JSON names must be unique.
        private val jsonConstantsToObservableMaps: HashMap<String, JGONodeAttributeKey> = HashMap()

        /**
         * Runs once when the companion is initialized, so the map is complete before either lookup
         * function reads it.
         */
        init {
            for (property in JGONodeAttributeKey.values()) {
                // NONE is skipped, so its name "unknown" never enters the map. A lookup of
                // "unknown" still returns NONE, but only through the missing-key fallback.
                if (property == NONE) continue

                // put returns the entry previously stored under the same name, which detects a
                // duplicate without a separate containsKey call. For example, if two constants
                // both used "color", the second put would return the first, and the exception
                // message would name both constants.
                val existing = jsonConstantsToObservableMaps.put(property.jsonName, property)
                if (existing != null) {
                    throw IllegalStateException(
                        "Duplicate attribute JSON name: ${property.name} and ${existing.name}"
                    )
                }
            }
        }

        /**
         * Matches case-sensitively: "Width" finds nothing and returns NONE, while "width" returns
         * BOX_BOUNDS_WIDTH.
         */
        fun lookupByJsonName(propertyName: String?): JGONodeAttributeKey {
            // Null and "" return NONE before the map is read. Any other unmatched string reaches
            // the elvis fallback and also returns NONE, so callers never receive null.
            return if (propertyName.isNullOrEmpty()) NONE
            else jsonConstantsToObservableMaps[propertyName] ?: NONE
        }

        // Plain bounds names are mapped to their intrinsic counterparts.
        fun parseAttributeKey(jsonName: String?) = when (jsonName) {
            // For example, parseAttributeKey("width") yields BOX_BOUNDS_INTRINSIC_WIDTH, whereas
            // lookupByJsonName("width") yields BOX_BOUNDS_WIDTH. "intrinsicWidth" reaches the else
            // branch and also yields BOX_BOUNDS_INTRINSIC_WIDTH.
            BOX_BOUNDS_LEFT.jsonName -> BOX_BOUNDS_INTRINSIC_LEFT
            BOX_BOUNDS_TOP.jsonName -> BOX_BOUNDS_INTRINSIC_TOP
            // A null jsonName matches none of these branches, because every constant's name is
            // non-null. It falls through to lookupByJsonName, which returns NONE.
            BOX_BOUNDS_WIDTH.jsonName -> BOX_BOUNDS_INTRINSIC_WIDTH
            BOX_BOUNDS_HEIGHT.jsonName -> BOX_BOUNDS_INTRINSIC_HEIGHT
            else -> lookupByJsonName(jsonName)
        }
    }
}
