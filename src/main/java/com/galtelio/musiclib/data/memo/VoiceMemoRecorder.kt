package com.galtelio.musiclib.data.memo

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/** Enregistre un mémo vocal (AAC/MPEG-4) depuis le micro, dans filesDir/music. */
class VoiceMemoRecorder(private val context: Context) {

    private var recorder: MediaRecorder? = null
    private var output: File? = null

    fun start() {
        val file = File(File(context.filesDir, "music").apply { mkdirs() }, "memo_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        output = file
    }

    fun pause() {
        recorder?.pause()
    }

    fun resume() {
        recorder?.resume()
    }

    /** Arrête l'enregistrement ; renvoie le fichier écrit, ou null s'il n'y en a pas. */
    fun stop(): File? {
        val file = output
        // MediaRecorder.stop() throws when nothing was captured; the file is then unusable.
        val ok = runCatching { recorder?.stop() }.isSuccess
        release()
        if (!ok) file?.delete()
        return file?.takeIf { it.isFile }
    }

    /** Abandonne l'enregistrement en cours et supprime son fichier. */
    fun cancel() {
        runCatching { recorder?.stop() }
        release()
        output?.delete()
        output = null
    }

    /** Niveau maximal capté depuis l'appel précédent (0..32767). */
    fun amplitude(): Int = recorder?.let { runCatching { it.maxAmplitude }.getOrNull() } ?: 0

    private fun release() {
        recorder?.release()
        recorder = null
    }
}
