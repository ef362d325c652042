package com.calreren.sdk.actiondata;

/**
 * Lets an object report the JGOActionType it belongs to.
 */
public interface HasActionType {
    JGOActionType getActionType();
}
