/*
 * These enum types give the layout engine its constants. Their ordinals index style ValueMaps and
 * public enums' intValue() results, so reordering or inserting constants changes which slot or
 * value each number selects.
 */
package com.calreren.yoga.internal.enums

// The engine's own enums. Where a public com.calreren.yoga.enums type exists, the constants stand
// in the same order, so its intValue() is the ordinal here.

enum class YGAlign {
    /**
     * YGAlignAuto has ordinal 0, and the content-distribution values come last, at ordinals 6 and
     * 7.
     */
    YGAlignAuto, YGAlignFlexStart, YGAlignCenter, YGAlignFlexEnd, YGAlignStretch, YGAlignBaseline,
    YGAlignSpaceBetween, YGAlignSpaceAround
}

/**
 * These ordinals key the dimension ValueMaps: width is 0 and height is 1.
 */
enum class YGDimension { YGDimensionWidth, YGDimensionHeight }

enum class YGDirection { YGDirectionInherit, YGDirectionLTR, YGDirectionRTL }

enum class YGDisplay { YGDisplayFlex, YGDisplayNone }

/**
 * There are nine constants, so edge ValueMaps use keys 0 to 8, and a public edge's intValue() must
 * fall in that range.
 */
enum class YGEdge {
    YGEdgeLeft, YGEdgeTop, YGEdgeRight, YGEdgeBottom, YGEdgeStart, YGEdgeEnd, YGEdgeHorizontal,
    YGEdgeVertical, YGEdgeAll
}

enum class YGExperiment { YGExperimentWebFlexBasis }

enum class YGFlexDirection {
    YGFlexDirectionColumn, YGFlexDirectionColumnReverse, YGFlexDirectionRow, YGFlexDirectionRowReverse
}

enum class YGGutter { YGGutterColumn, YGGutterRow, YGGutterAll }

enum class YGJustify {
    YGJustifyFlexStart, YGJustifyCenter, YGJustifyFlexEnd, YGJustifySpaceBetween, YGJustifySpaceAround,
    YGJustifySpaceEvenly
}

enum class YGLogLevel { YGLogLevelError, YGLogLevelWarn, YGLogLevelInfo, YGLogLevelDebug, YGLogLevelVerbose, YGLogLevelFatal }

enum class YGMeasureMode { YGMeasureModeUndefined, YGMeasureModeExactly, YGMeasureModeAtMost }

enum class YGOverflow { YGOverflowVisible, YGOverflowHidden, YGOverflowScroll }

enum class YGPositionType { YGPositionTypeRelative, YGPositionTypeAbsolute }

/**
 * ValueWrapper.UNDEFINED pairs YGUnitUndefined, ordinal 0, with a NaN amount.
 */
enum class YGUnit { YGUnitUndefined, YGUnitPoint, YGUnitPercent, YGUnitAuto }

enum class YGWrap { YGWrapNoWrap, YGWrapWrap, YGWrapWrapReverse }
