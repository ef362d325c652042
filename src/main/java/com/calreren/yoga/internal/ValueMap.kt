package com.calreren.yoga.internal

/**
 * Style lengths keyed by the ordinal of an enum (edge, gutter or dimension). A slot never set
 * reads as the default given here (undefined unless told).
 */
class ValueMap<E : Enum<E>>(default: YGValue? = null) {
    private val default: ValueWrapper =
        if (default == null) ValueWrapper.UNDEFINED else ValueWrapper(ValueWrapper.Payload(default.value, default.unit))
    private val slots = HashMap<Int, ValueWrapper>()

    operator fun get(index: Int): ValueWrapper = slots[index] ?: default

    operator fun set(index: Int, value: ValueWrapper) {
        slots[index] = value
    }
}
