package com.galtelio.musiclib.data.repository

import com.galtelio.musiclib.data.db.TrackEntity

/** Un album, tel que groupByAlbum() le construit. */
data class AlbumSummary(
    val name: String,
    val artist: String,
    val year: Int?,
    val coverPath: String?,
    val trackCount: Int,
    val totalDurationMs: Long,
    val tracks: List<TrackEntity>,
)

data class ArtistSummary(
    val name: String,
    val trackCount: Int,
    val albumCount: Int,
    val tracks: List<TrackEntity>,
)

data class GenreSummary(
    val name: String,
    val trackCount: Int,
    val tracks: List<TrackEntity>,
)
