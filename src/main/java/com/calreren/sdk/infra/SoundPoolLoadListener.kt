/*
 * Forwards each successful SoundPool load to the owner's loadResults, where waiting plays match
 * their sample id. Failed loads publish nothing, and publishing happens while holding the pool's
 * lock.
 */
package com.calreren.sdk.infra

import android.media.SoundPool

internal class SoundPoolLoadListener(
    private val pool: SoundPool,
    private val owner: JGOAndroidSoundPoolFactory.AndroidSoundPool,
) : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(
        soundPool: SoundPool,
        sampleId: Int,
        status: Int,
    ) {
        // A status of 0 means the sample loaded successfully.
        if (status == 0) {
            synchronized(pool) {
                owner.loadResults.publish(sampleId)
            }
        }
    }
}
