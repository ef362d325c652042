/*
 * Immutable value wrapper around one int index. Two slots are equal only when their indexes match,
 * and toString prints the index as unsigned.
 */
package com.calreren.sdk.integration.igt;

public final class IgtSlot {
    public final int index;

    public static final IgtSlotCompanion Companion = new IgtSlotCompanion();

    public IgtSlot(int index) {
        this.index = index;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IgtSlot) {
            return this.index == ((IgtSlot) other).index;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equal slots share an index, so hashing by that index keeps equals and hashCode
        // consistent.
        return this.index;
    }

    @Override
    public final String toString() {
        // The index is printed as an unsigned value
        return "JGOIGTSlot(index=" + ((long) this.index & 0xFFFFFFFFL) + ")";
    }

    public static final class IgtSlotCompanion {
    }
}
