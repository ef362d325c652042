package com.calreren.sdk.infra

import com.calreren.sdk.persistent.SettingsRepository

class JGOUuid(
    private val platform: DeviceInfoProvider,
    private val store: SettingsRepository,
    private val logger: JGOLogger,
) {
    private var _uuid: String? = null
    /**
     * Resolution order is the cached value, then the stored string, then a newly generated random
     * UUID, which is then persisted. An empty string counts as missing at every step.
     */
    @Synchronized
    fun getUuid(): String {
        val v = _uuid
        if (v.isNullOrEmpty()) {
            _uuid = store.uuid
            if (_uuid.isNullOrEmpty()) {
                // generate a new UUID here
                val value = java.util.UUID.randomUUID().toString()
                logger.debug("JGOUuid") { "generateUuid(): $value" }
                _uuid = value
                store.uuid = value
            }
        }

        return _uuid!!
    }

    private var _shortUuid: String? = null
    /**
     * Returns the last UUID_SHORT_LENGTH characters, e.g. "ABCDEFGH" gives "CDEFGH". Calling
     * getUuid here reenters the same monitor, which is allowed.
     */
    @Synchronized
    fun getShortUuid(): String {
        val s = _shortUuid
        if (s != null) {
            return s
        }

        val newShortUuid = getUuid()
        val length = newShortUuid.length
        // A UUID shorter than 6 characters yields "" and is not cached, so the next call tries
        // again.
        if (length < UUID_SHORT_LENGTH) {
            return ""
        }

        _shortUuid = newShortUuid.substring(length - UUID_SHORT_LENGTH)
        return _shortUuid!!
    }

    private companion object {
        const val UUID_SHORT_LENGTH = 6
    }
}
