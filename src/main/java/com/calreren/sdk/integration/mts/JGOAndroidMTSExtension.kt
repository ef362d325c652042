package com.calreren.sdk.integration.mts

import androidx.annotation.Keep
import com.calreren.stubs.mts.MTSAdapter

/**
 * The MTS extension the extension loader finds by name: MTS_CONNECT and MTS_DISCONNECT backed by
 * the MTS device adapter.
 */
@Keep
class JGOAndroidMTSExtension : JGOMTSExtension() {
    override val adapter = MTSAdapter()
}
