package app

import com.calreren.sdk.property.JGOProperty

/**
 * The app the SDK runs: its main property, the properties it can switch to, and its flags.
 */
class JGOApp @JvmOverloads constructor(
    /**
     * The main property, active at first start
     */
    val property: JGOProperty,
    /**
     * Further properties the app can switch to
     */
    val switchableProperties: List<JGOProperty> = listOf(),
    val downloadableMedia: Boolean = false,
    /**
     * Whether this is the Calreren Player app rather than one property's own app; scripts read it
     * as the isCalrerenPlayer variable.
     */
    val isCalrerenPlayer: Boolean = false,
)
