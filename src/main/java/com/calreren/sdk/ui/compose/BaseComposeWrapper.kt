/*
 * Gives ScrollableLayout view models the resizable size and scroll state, adding nothing of its
 * own.
 */
package com.calreren.sdk.ui.compose

import com.calreren.sdk.ui.ScrollableLayout

class BaseComposeWrapper(viewModel: ScrollableLayout) : ResizableComposeState<ScrollableLayout>(viewModel)
