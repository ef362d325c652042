/*
 * Bindings block that registers no appliers, so no attribute key receives one.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

internal val EmptyBindingsBlock: BindingsBlock<JGOBox, BoxBindTarget> = { }
