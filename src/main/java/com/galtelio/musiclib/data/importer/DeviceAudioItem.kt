package com.galtelio.musiclib.data.importer

import android.net.Uri

/** A song found on the device (MediaStore), available to import. */
data class DeviceAudioItem(
    val uri: Uri,
    val title: String,
    val artist: String,
    val album: String,
    val durationMs: Long,
    val sizeBytes: Long,
)
