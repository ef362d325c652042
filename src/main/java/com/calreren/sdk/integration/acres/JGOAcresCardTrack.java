/*
 * Enumerates exactly two card track values, ONE and TWO, with no behavior.
 */
package com.calreren.sdk.integration.acres;

public enum JGOAcresCardTrack {
    ONE,
    TWO,
}
