package com.calreren.sdk.ui

import com.calreren.sdk.ui.OverlayStateHolder.OverlayState

/**
 * What the app's view model drives on the screen: the root (splash or scene), the tray, the
 * loading overlay, brightness and web data. JGOMainComposeLayout.AppViewState implements it.
 */
interface JGOAppView {
    fun setLoadingIndicator(indicator: OverlayState)

    fun setTrayScene(scene: TraySceneViewModel?)

    fun clearWebData()

    fun setFullBrightness(open: Boolean)

    fun setRoot(root: RootViewModel?)

    fun setTrayState(open: Boolean)
}
