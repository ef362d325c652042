/*
 * Share targets that DialogService.share delivers, including UNKNOWN.
 */
package com.calreren.sdk.ui;

public enum JGOShareDestination {
    FACEBOOK,
    EMAIL,
    TWITTER,
    SMS,
    UNKNOWN
}
