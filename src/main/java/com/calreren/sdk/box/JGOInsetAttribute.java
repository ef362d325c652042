/*
 * Closed set of inset values: fill, auto-size, or a float computed on demand.
 */
package com.calreren.sdk.box;

import kotlin.jvm.functions.Function0;

public sealed interface JGOInsetAttribute permits JGOInsetAttribute.FillAttribute, JGOInsetAttribute.AutoSizeAttribute, JGOInsetAttribute.FloatValueAttribute {
    final class FillAttribute implements JGOInsetAttribute {
        /**
         * Carries no data, so the shared instance serves every use.
         */
        public static final FillAttribute instance = new FillAttribute();
    }

    final class AutoSizeAttribute implements JGOInsetAttribute {
        public static final AutoSizeAttribute instance = new AutoSizeAttribute();
    }

    final class FloatValueAttribute implements JGOInsetAttribute {
        /**
         * Holds a function rather than a number, so each invoke may yield a fresh value.
         */
        public final Function0<Float> value;

        public FloatValueAttribute(Function0<Float> value) {
            this.value = value;
        }
    }
}
