/*
 * Wires an include box to a LayoutView by binding its included-scene-instance attribute to
 * IncludeSceneBinder, which is imported here under the alias IncludeSceneBinding.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.IncludeSceneBinder as IncludeSceneBinding
import com.calreren.sdk.ui.JGOViewBindings.BindingScope

/*
 * IncludeBox:
 * - attributes: includedSceneInstance
 */
internal object IncludeBoxBinding : (BindingScope<JGOIncludeBox, LayoutView>) -> Unit {
    override fun invoke(scope: BindingScope<JGOIncludeBox, LayoutView>) {
        scope.bind(JGONodeAttributeKey.BOX_INCLUDED_SCENE_INSTANCE, IncludeSceneBinding)
    }
}
