package com.calreren.sdk.android.ui.view

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

/** The view tree's [LifecycleOwner], or else the first one found along the view's context chain. */
val View.lifecycleOwner: LifecycleOwner
    get() =
        findViewTreeLifecycleOwner()
            ?: context.all()
                .mapNotNull { it as? LifecycleOwner }
                .firstOrNull()
            ?: error("Requires LifecycleOwner but context is $context")

/**
 * Yields this context, then each base context down the wrapper chain. For example, a
 * ContextWrapper around an activity yields the wrapper, then the activity.
 */
private fun Context.all(): Sequence<Context> =
    sequence {
        yield(this@all)
        if (this@all is ContextWrapper) yieldAll(baseContext.all())
    }
