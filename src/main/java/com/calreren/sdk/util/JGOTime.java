/*
 * Immutable time of day made of hour, minute, second and millisecond, with midnight, noon and
 * end-of-day presets. Equality compares all four fields, and the hash folds them in the same
 * order, so equal times always hash alike.
 */
package com.calreren.sdk.util;

/**
 * This class represents a certain specific time, regardless of dates.
 */
public final class JGOTime {

    public static final Companion Companion = new Companion();

    public static final JGOTime MIDNIGHT = new JGOTime(0, 0, 0, 0);

    public static final JGOTime NOON = new JGOTime(12, 0, 0, 0);

    /**
     * The millisecond is 0 here, so a time such as 23:59:59.500 is not equal to this constant.
     */
    public static final JGOTime END_OF_DAY = new JGOTime(23, 59, 59, 0);

    public final int hour;

    public final int minute;

    public final int second;

    public final int millisecond;

    /**
     * No range check is made, so values such as hour 25 or minute -1 are stored as given.
     */
    public JGOTime(int hour, int minute, int second, int millisecond) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
    }

    public static final class Companion {
    }

    @Override
    public final String toString() {
        return new StringBuilder("JGOTime(hour=").append(hour).append(", minute=").append(minute).append(", second=").append(second).append(", millisecond=").append(millisecond).append(')').toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JGOTime)) {
            return false;
        }
        JGOTime other = (JGOTime) o;
        if (hour != other.hour) {
            return false;
        }
        if (minute != other.minute) {
            return false;
        }
        if (second != other.second) {
            return false;
        }
        // The millisecond is checked last; times that differ only there are still unequal.
        return millisecond == other.millisecond;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31; for example, NOON gives ((12*31)*31)*31 = 357492,
        // since the other fields are 0.
        return ((hour * 31 + minute) * 31 + second) * 31 + millisecond;
    }
}
