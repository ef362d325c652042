/*
 * Base type for a serializable fence of circle, polygon or beacon type that tracks whether the
 * device is inside it. Status starts unknown (0), and subclasses report changes through
 * updateFenceStatus. Equality rests on type, id, ttl, hard limit and label. Mutable status and
 * distance are left out of equals and hashCode, so updating them doesn't move a fence within
 * hashed sets or maps.
 */
package com.calreren.sdk.location.fences;

import java.io.Serializable;

import kotlin.text.StringsKt;

public abstract class JGOFence implements Serializable {
    public static final FenceCompanion Companion = new FenceCompanion();
    private static final long serialVersionUID = 1;
    public static final int FENCE_STATUS_UNKNOWN = 0;
    public static final int FENCE_STATUS_INSIDE = 1;
    public static final int FENCE_STATUS_OUTSIDE = 2;
    public static final int FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE = 3;
    public static final int FENCE_TYPE_CIRCLE = 1;
    public static final int FENCE_TYPE_POLYGON = 2;
    public static final int FENCE_TYPE_BEACON = 3;
    public double distanceToCurrentLocation;
    public int fenceId;
    public int hardLimit;
    public boolean isUpdated;
    public boolean isValid;
    public String label;
    public String trigger;
    public int ttl;
    public int type;
    public int status = 0;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof JGOFence)) {
            return false;
        }
        if (this.type != ((JGOFence) other).type || this.fenceId != ((JGOFence) other).fenceId || this.ttl != ((JGOFence) other).ttl || this.hardLimit != ((JGOFence) other).hardLimit) {
            return false;
        }
        // The label match ignores case. hashCode leaves label out, so fences that are equal still
        // hash alike.
        if (StringsKt.equals(this.label, ((JGOFence) other).label, true)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.type;
        result = 31 * result + this.fenceId;
        result = 31 * result + this.ttl;
        result = 31 * result + this.hardLimit;
        return result;
    }

    @Override
    public String toString() {
        int i = this.status;
        return "fence: label=" + this.label + ", status=" + (i == 0 ? "unknown" : i == 1 ? "inside" : i == 2 ? "outside" : i == 3 ? "inside circle" : "unrecognized(" + this.status + ')');
    }

    /**
     * Returns 1 when moving to inside (1) from any other status. Returns 2 only when moving from
     * inside (1) to outside (2), and 0 otherwise. For example, 3 then 2 gives 0, and 1 then 1
     * gives 0. The new status is stored in every case.
     */
    public final int updateFenceStatus(int newStatus) {
        int i = 1;
        if (newStatus == 1) {
            if (this.status == 1) {
                i = 0;
            }
        } else if (newStatus != 2 || this.status != 1) {
            i = 0;
        } else {
            i = 2;
        }
        this.status = newStatus;
        return i;
    }

    /** Stores the status for the location and returns the transition (see updateFenceStatus). */
    public abstract int getFenceEventForLocation(double latitude, double longitude);

    public static final class FenceCompanion {
    }
}
