/*
 * Plain JVM tests, with no Android runner, for the TrackEntity list extensions sortedBy,
 * searchFilter and the groupBy functions. The t helper fills every field the rules read, with
 * defaults. It derives filePath and fileName from the title so each entity is distinct.
 */
package com.galtelio.musiclib.data.repository

import com.galtelio.musiclib.data.db.TrackEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class SummariesTest {

    private fun t(
        title: String, artist: String = "A", album: String = "X", genre: String? = null, year: Int? = null,
        track: Int? = null, disc: Int? = null, albumArtist: String? = null, dur: Long = 0, added: Long = 0,
        plays: Int = 0, rating: Int = 0,
    ) = TrackEntity(
        title = title, artist = artist, album = album, genre = genre, year = year, trackNumber = track,
        discNumber = disc, albumArtist = albumArtist, durationMs = dur, dateAdded = added, playCount = plays,
        rating = rating, filePath = "/$title", fileName = title, mimeType = "audio/mpeg",
    )

    /**
     * The three tracks are picked so that each sort key gives its own order, with mixed case and
     * null genre and year.
     */
    private val tracks = listOf(
        t("bravo", artist = "Zed", album = "Mid", genre = "Rock", year = 2001, dur = 300, added = 3, plays = 1, rating = 5),
        t("Alpha", artist = "alan", album = "zulu", genre = null, year = null, dur = 100, added = 2, plays = 9, rating = 2),
        t("charlie", artist = "Bob", album = "Able", genre = "jazz", year = 1990, dur = 200, added = 1, plays = 5, rating = 3),
    )

    @Test
    fun eachSortOptionOrdersAscendingAndReversesDescending() {
        // ARTIST expects alan, Bob, Zed, so comparison ignores case; a plain string order would
        // put alan last. GENRE puts null first, then jazz before Rock. YEAR puts null before 1990
        // and 2001.
        val expected = mapOf(
            SortOption.TITLE to listOf("Alpha", "bravo", "charlie"),
            SortOption.ARTIST to listOf("Alpha", "charlie", "bravo"),
            SortOption.ALBUM to listOf("charlie", "bravo", "Alpha"),
            SortOption.GENRE to listOf("Alpha", "charlie", "bravo"),
            SortOption.YEAR to listOf("Alpha", "charlie", "bravo"),
            SortOption.DURATION to listOf("Alpha", "charlie", "bravo"),
            SortOption.DATE_ADDED to listOf("charlie", "Alpha", "bravo"),
            SortOption.PLAY_COUNT to listOf("bravo", "charlie", "Alpha"),
            SortOption.RATING to listOf("Alpha", "charlie", "bravo"),
        )
        // The map must cover every SortOption, so adding an option fails here until its expected
        // order is added.
        assertEquals(SortOption.entries.toSet(), expected.keys)
        expected.forEach { (option, titles) ->
            assertEquals(option.name, titles, tracks.sortedBy(option, SortDirection.ASC).map { it.title })
            // DESC must be the exact reverse of ASC, which moves null genre and year to the end.
            assertEquals(option.name, titles.reversed(), tracks.sortedBy(option, SortDirection.DESC).map { it.title })
        }
    }

    @Test
    fun searchMatchesTitleArtistAlbumAndGenreIgnoringCase() {
        // A blank query returns the list unchanged.
        assertEquals(tracks, tracks.searchFilter("  "))
        // The query is trimmed and matched without case, here on genre "jazz".
        assertEquals(listOf("charlie"), tracks.searchFilter(" JAZZ ").map { it.title })
        // "B" matches bravo by title and charlie by artist Bob and album Able. Input order is
        // kept.
        assertEquals(listOf("bravo", "charlie"), tracks.searchFilter("B").map { it.title })
    }

    @Test
    fun groupingRules() {
        val lib = listOf(
            t("b2", album = "Disque", artist = "Solo", albumArtist = "Groupe", track = 2, disc = 1, year = 1999, genre = " "),
            t("b1", album = "Disque", artist = "Autre", track = 1, disc = 1, year = 2003),
            t("a9", album = "Disque", artist = "Solo", track = 9, disc = 0, genre = "Pop"),
            t("n", album = "", artist = ""),
        )
        val albums = lib.groupByAlbum()
        // An empty album name groups as "Album inconnu", which sorts before "Disque".
        assertEquals(listOf("Album inconnu", "Disque"), albums.map { it.name })
        val disque = albums[1]
        // The group's artist comes from albumArtist, "Groupe", rather than from the tracks' own
        // artists.
        assertEquals("Groupe", disque.artist)
        // The year 2003 is expected out of 1999, 2003 and a missing year.
        assertEquals(2003, disque.year)
        // Tracks are ordered by disc, then track: a9 (disc 0) comes first, then b1 (1/1) and b2
        // (1/2).
        assertEquals(listOf("a9", "b1", "b2"), disque.tracks.map { it.title })

        val artists = lib.groupByArtist()
        // Artists group by the track artist, not albumArtist, so Solo holds b2 and a9: 2 tracks, 1
        // album.
        assertEquals(listOf("Artiste inconnu", "Autre", "Solo"), artists.map { it.name })
        assertEquals(2, artists[2].trackCount)
        assertEquals(1, artists[2].albumCount)

        val genres = lib.groupByGenre()
        // Both null and blank (" ") genres fall into "Genre inconnu", which gives 3 tracks for b2,
        // b1 and n.
        assertEquals(listOf("Genre inconnu", "Pop"), genres.map { it.name })
        assertEquals(3, genres[0].trackCount)
    }
}
