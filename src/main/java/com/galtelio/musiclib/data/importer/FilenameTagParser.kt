package com.galtelio.musiclib.data.importer

import com.galtelio.musiclib.data.db.TrackEntity

/**
 * Fallback extraction of tags from a filename: title, artist and track number are guessed from
 * patterns such as `01 - Artist - Title`, `Artist - Title` or `01 Title`.
 */
object FilenameTagParser {

    private val trackArtistTitle = Regex("""^(\d{1,3})[\s._-]+(.+?)\s+-\s+(.+)$""")
    private val artistTitle = Regex("""^(.+?)\s+-\s+(.+)$""")
    private val trackTitle = Regex("""^(\d{1,3})[\s._-]+(.+)$""")

    fun parse(originalFileName: String): ParsedTags {
        val base = originalFileName.substringBeforeLast('.').trim().replace('_', ' ')

        // Most specific pattern first: "01 - Artist - Title" would otherwise match artistTitle
        // with "01" as the artist.
        trackArtistTitle.matchEntire(base)?.let { m ->
            val (track, artist, title) = m.destructured
            return ParsedTags(title.trim(), artist.trim(), track.toIntOrNull())
        }
        artistTitle.matchEntire(base)?.let { m ->
            val (artist, title) = m.destructured
            return ParsedTags(title.trim(), artist.trim(), null)
        }
        trackTitle.matchEntire(base)?.let { m ->
            val (track, title) = m.destructured
            return ParsedTags(title.trim(), null, track.toIntOrNull())
        }
        // With no pattern matching, the whole cleaned base name becomes the title.
        return ParsedTags(base, null, null)
    }
}

/** Stored file name with its trailing `_<sizeBytes>` suffix removed. */
fun TrackEntity.originalFileName(): String =
    fileName.replace(Regex("_$sizeBytes$"), "")
