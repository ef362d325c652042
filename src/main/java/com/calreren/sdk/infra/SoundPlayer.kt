/*
 * Holds the app Context and a MediaPlayer slot that starts out null.
 */
package com.calreren.sdk.infra

import android.content.Context
import android.media.MediaPlayer

class SoundPlayer(appContext: Context) {
    val context: Context = appContext
    var mediaPlayer: MediaPlayer? = null
}
