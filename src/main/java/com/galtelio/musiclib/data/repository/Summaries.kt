/*
 * Extension functions that group, sort and filter an in-memory list of tracks. The three grouping
 * functions put tracks with a blank album, artist or genre under a fallback label and return
 * summaries sorted by lowercased name. Album groups take their artist from the first track and
 * order their tracks by disc, then track number (tracks without one go last), then title. No
 * shared state or call order is needed.
 */
package com.galtelio.musiclib.data.repository

import com.galtelio.musiclib.data.db.TrackEntity

/** Fonctions de regroupement et tri appliquées en mémoire sur la liste de pistes. */

fun List<TrackEntity>.groupByAlbum(): List<AlbumSummary> =
    groupBy { it.album.ifBlank { "Album inconnu" } }.map { (name, tracks) ->
        AlbumSummary(
            name = name,
            artist = tracks.first().let { it.albumArtist?.takeIf { a -> a.isNotBlank() } ?: it.artist },
            year = tracks.mapNotNull { it.year }.maxOrNull(),
            coverPath = tracks.firstNotNullOfOrNull { it.coverPath },
            trackCount = tracks.size,
            totalDurationMs = tracks.sumOf { it.durationMs },
            tracks = tracks.sortedWith(compareBy({ it.discNumber ?: 0 }, { it.trackNumber ?: Int.MAX_VALUE }, { it.title })),
        )
    }.sortedBy { it.name.lowercase() }

/**
 * The album count uses raw album values, so blank albums together count as one distinct album; the
 * tracks keep their input order.
 */
fun List<TrackEntity>.groupByArtist(): List<ArtistSummary> =
    groupBy { it.artist.ifBlank { "Artiste inconnu" } }.map { (name, tracks) ->
        ArtistSummary(
            name = name,
            trackCount = tracks.size,
            albumCount = tracks.map { it.album }.distinct().size,
            tracks = tracks,
        )
    }.sortedBy { it.name.lowercase() }

/**
 * Null and blank genres both fall into the same fallback group.
 */
fun List<TrackEntity>.groupByGenre(): List<GenreSummary> =
    groupBy { it.genre?.takeIf { g -> g.isNotBlank() } ?: "Genre inconnu" }.map { (name, tracks) ->
        GenreSummary(name = name, trackCount = tracks.size, tracks = tracks)
    }.sortedBy { it.name.lowercase() }

fun List<TrackEntity>.sortedBy(option: SortOption, direction: SortDirection): List<TrackEntity> {
    val comparator: Comparator<TrackEntity> = when (option) {
        SortOption.TITLE -> compareBy { it.title.lowercase() }
        SortOption.ARTIST -> compareBy { it.artist.lowercase() }
        SortOption.ALBUM -> compareBy { it.album.lowercase() }
        SortOption.GENRE -> compareBy { it.genre?.lowercase() ?: "" }
        // A missing year maps to 0, so those tracks come first in ascending order.
        SortOption.YEAR -> compareBy { it.year ?: 0 }
        SortOption.DURATION -> compareBy { it.durationMs }
        SortOption.DATE_ADDED -> compareBy { it.dateAdded }
        SortOption.PLAY_COUNT -> compareBy { it.playCount }
        SortOption.RATING -> compareBy { it.rating }
    }
    val sorted = sortedWith(comparator)
    // Reversing the whole ascending result also reverses the original order of tracks with equal
    // keys, since sortedWith is stable.
    return if (direction == SortDirection.DESC) sorted.reversed() else sorted
}

fun List<TrackEntity>.searchFilter(query: String): List<TrackEntity> {
    // A blank query returns the receiver itself rather than a copy.
    if (query.isBlank()) return this
    // For example, the query "  Jazz " becomes "jazz" and matches "Free Jazz" in the title,
    // artist, album or genre.
    val q = query.trim().lowercase()
    return filter {
        it.title.lowercase().contains(q) ||
            it.artist.lowercase().contains(q) ||
            it.album.lowercase().contains(q) ||
            (it.genre?.lowercase()?.contains(q) == true)
    }
}
