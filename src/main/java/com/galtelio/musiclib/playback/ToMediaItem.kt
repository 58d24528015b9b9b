package com.galtelio.musiclib.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.galtelio.musiclib.data.db.TrackEntity
import java.io.File

/**
 * The track id is the mediaId, so PlayerController reads the current track back from it; the cover
 * file (if any) travels as the artwork URI.
 */
fun TrackEntity.toMediaItem(): MediaItem =
    MediaItem.Builder()
        .setMediaId(id.toString())
        .setUri(Uri.fromFile(File(filePath)))
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(artist)
                .setAlbumTitle(album)
                .setArtworkUri(coverPath?.let { Uri.fromFile(File(it)) })
                .build()
        )
        .build()
