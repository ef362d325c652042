/*
 * Layout configuration holding a point scale factor, one flag for each YGExperiment constant, an
 * untyped context slot and a logger. Web defaults are always reported as off.
 */
package com.calreren.yoga.internal;

import com.calreren.yoga.internal.enums.YGExperiment;

import java.util.ArrayList;

public final class YogaConfig {
    public final ContextHolder context;
    public float pointScaleFactor;
    public final ArrayList<Boolean> experimentFlags;

    public static final class Logger {}
    public Logger logger;
    public YogaConfig() {
        this.context = new ContextHolder();
        this.pointScaleFactor = 1.0f;
        this.experimentFlags = new ArrayList<>();
        // The Logger built here is replaced by null just below, so the logger starts out unset.
        this.logger = new Logger();

        this.logger = null;

        this.context.context = null;

        // Adds one false flag for each YGExperiment constant, so the list size equals the number
        // of constants and every experiment starts off.
        int length = YGExperiment.values().length;
        for (int i = 0; i < length; i++) {
            this.experimentFlags.add(Boolean.FALSE);
        }
    }
    public static final class ContextHolder {
        public Object context;
    }

    /**
     * Scale of the pixel grid that layouts are rounded to; 0 leaves positions and sizes unrounded.
     */
    public final void setPointScaleFactor(float pointScaleFactor) {
        // The value is stored with no check; the default set in the constructor is 1.0.
        this.pointScaleFactor = pointScaleFactor;
    }

    public final boolean isUseWebDefaults() {
        return false;
    }
}
