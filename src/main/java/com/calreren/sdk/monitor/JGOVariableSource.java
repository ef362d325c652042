/*
 * Tags where a variable's value comes from. isRemote splits the four sources into remote and
 * local.
 */
package com.calreren.sdk.monitor;

import kotlin.NoWhenBranchMatchedException;

public enum JGOVariableSource {
    SERVER,
    CONTENT,
    ENV,
    NONE;

    public static final VariableSourceCompanion Companion = new VariableSourceCompanion();

    /**
     * SERVER and CONTENT count as remote; ENV and NONE do not. The default branch throws only for
     * an unlisted constant.
     */
    public final boolean isRemote() {
        switch (this) {
            case SERVER:
            case CONTENT:
                return true;
            case ENV:
            case NONE:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final class VariableSourceCompanion {
    }
}
