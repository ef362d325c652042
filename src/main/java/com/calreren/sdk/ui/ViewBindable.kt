package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox

/**
 * Implemented by [JGOBox]: links the box to the view that displays it and applies the
 * registered bindings.
 */
interface ViewBindable<in ViewT : BoxBindTarget> {
  /**
   * The box must be a JGOBox. The view is stored first, then generic bindings run, then those for
   * the box's type.
   */
  fun bindView(view: ViewT) {
    val box = this as JGOBox
    with(JGOViewBindings) {
      box.view = view
      bindings<JGOBox, BoxBindTarget>().configure(BoxNodeBinding(view, box))
      bindingsByType[box.boxType]?.configure(BoxNodeBinding(view, box))
    }
  }

  fun unbindView()
}
