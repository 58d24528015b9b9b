/*
 * Plain value holding a track title, artist, optional cover path and playing flag.
 */
package com.galtelio.musiclib.playback

data class WidgetPlaybackState(
    val title: String,
    val artist: String,
    val coverPath: String?,
    val isPlaying: Boolean,
)
