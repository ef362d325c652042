/*
 * Registers no bindings for form submit boxes, because its invoke body is empty.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.FormSubmitBox
import com.calreren.sdk.ui.JGOViewBindings.BindingScope

object FormSubmitBindings : Function1<BindingScope<FormSubmitBox, View2>, Unit> {
    override operator fun invoke(scope: BindingScope<FormSubmitBox, View2>) {
    }
}
