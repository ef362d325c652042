/*
 * Shows a back camera preview in a card-shaped frame and hands camera frames to a
 * CardScanAnalyzer, which is given this activity, an ML Kit text recognizer and the regex passed
 * in the launch intent.
 */
package com.calreren.sdk.android.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.calreren.sdk.R
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing

class JGOCardScannerActivity: AppCompatActivity() {
    var warmupEndTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Wall-clock time 1.5 s after creation; it is public and not read inside this class.
        warmupEndTime = System.currentTimeMillis() + 1500

        // The launch intent must carry a Regex under "regex"; a missing extra makes this cast
        // throw.
        val regexForSegment = intent.getSerializableExtra("regex") as Regex
        val textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

        setContentView(R.layout.jgo_card_scanner)
        // aspect ratio of an ID-1 sized card
        findViewById<AspectRatioFrameLayout>(R.id.frame)!!.setAspectRatio(1.5857725f)
        val camera = findViewById<CameraView>(R.id.camera)!!.apply {
            audio = Audio.OFF
            facing = Facing.BACK
            setKeepScreenOn(true)
            // Binding to the activity lifecycle lets the camera open and close along with the
            // activity.
            setLifecycleOwner(this@JGOCardScannerActivity)
        }

        // register the frame processor; the first one switches frame delivery on
        camera.addFrameProcessor(
            CardScanAnalyzer(
                this,
                textRecognizer,
                regexForSegment,
            ),
        )
    }

    companion object
}
