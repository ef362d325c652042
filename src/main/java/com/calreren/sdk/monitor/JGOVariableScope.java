/*
 * Lists the two variable scopes, SCENE and ENV, with an empty companion.
 */
package com.calreren.sdk.monitor;

public enum JGOVariableScope {
    SCENE,
    ENV;

    public static final VariableScopeCompanion Companion = new VariableScopeCompanion();

    public static final class VariableScopeCompanion {
    }
}
