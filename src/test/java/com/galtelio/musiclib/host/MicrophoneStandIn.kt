/*
 * Stands in for the device's microphone under Robolectric (registered in robolectric.properties): while
 * MediaRecorder records, its output file holds a real recording (the test tone), and stop() leaves it there.
 */
package com.galtelio.musiclib.host

import android.media.MediaRecorder
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class MicrophoneStandIn : ShadowMediaRecorder() {
    @Implementation
    override fun start() {
        super.start()
        val out = outputPath ?: return
        javaClass.getResourceAsStream("/tone.mp3")!!.use { input -> File(out).outputStream().use { input.copyTo(it) } }
    }

    @Implementation
    fun getMaxAmplitude(): Int = 12000
}
