/*
 * Immutable value of year, month and day, with field-by-field equality and a hash that matches it.
 */
package com.calreren.sdk.util;

public final class JGODate {
    public final int year;
    public final int month;
    public final int day;
    /**
     * Values are stored as given with no range check, so month 13 or day 0 are accepted.
     */
    public JGODate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
    @Override
    public final String toString() {
        return "JGODate(year=" + this.year + ", month=" + this.month + ", day=" + this.day + ')';
    }
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JGODate)) {
            return false;
        }
        JGODate other = (JGODate) o;
        if (this.year != other.year) {
            return false;
        }
        if (this.month != other.month) {
            return false;
        }
        // Two dates are equal only when all three fields match.
        return this.day == other.day;
    }
    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31; for example, year 1, month 2, day 3 gives (1*31 +
        // 2)*31 + 3 = 1026.
        return (this.year * 31 + this.month) * 31 + this.day;
    }
}
