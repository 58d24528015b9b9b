/*
 * Checks MusicRepository's playlist and per-track operations against the real Room database. The
 * add helper writes a small file and inserts a TrackEntity pointing at it. The links helper reads
 * the raw cross-ref rows from the playlist DAO, so positions and cascades can be checked directly
 * rather than through the joined view.
 */
package com.galtelio.musiclib.data.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.db.AppDatabase
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MusicRepositoryTest {
    @get:Rule
    val host = HostRule()

    private val repo by lazy { MusicRepository.getInstance(Host.app) }
    private val playlistDao by lazy { AppDatabase.getInstance(Host.app).playlistDao() }

    private suspend fun add(title: String): Long {
        val file = File(Host.app.filesDir, title).apply { writeText(title) }
        return repo.insertTrack(TrackEntity(title = title, artist = "A", album = "B", filePath = file.path, fileName = title, mimeType = "audio/mpeg"))
    }

    private suspend fun links(playlistId: Long) = playlistDao.observeCrossRefsForPlaylist(playlistId).first()

    @Test
    fun playlistPositionsReorderAndCascades() = runBlocking {
        val (a, b, c) = listOf("a", "b", "c").map { add(it) }
        val p = repo.createPlaylist("P")
        // The second add of track a is ignored, so positions stay 0, 1, 2 with no gap and no
        // duplicate link.
        listOf(a, b, c, a).forEach { repo.addTrackToPlaylist(p, it) }
        assertEquals(listOf(a to 0, b to 1, c to 2), links(p).map { it.trackId to it.position })

        repo.reorderPlaylist(p, listOf(c, a, b))
        assertEquals(listOf("c", "a", "b"), repo.observePlaylistWithTracks(p).first().map { it.title })

        // Deleting a track removes its link while c and b keep their relative order, and also
        // deletes its file.
        repo.deleteTrack(repo.getTrackById(a)!!)
        assertEquals(listOf(c, b), links(p).map { it.trackId })
        assertFalse(File(Host.app.filesDir, "a").exists())

        // single() holds because only playlist P exists; deleting it leaves no cross-refs behind.
        repo.deletePlaylist(repo.observeAllPlaylists().first().single())
        assertTrue(links(p).isEmpty())
    }

    @Test
    fun ratingClampNotesPlaysAndFavourite() = runBlocking {
        val id = add("t")
        // Ratings are clamped to 0..5: 7 becomes 5 and -2 becomes 0.
        repo.setRating(id, 7)
        assertEquals(5, repo.getTrackById(id)!!.rating)
        repo.setRating(id, -2)
        assertEquals(0, repo.getTrackById(id)!!.rating)
        // Blank notes are stored as null, not as whitespace.
        repo.setNotes(id, "  ")
        assertNull(repo.getTrackById(id)!!.notes)
        repo.setNotes(id, "refrain")
        repo.toggleFavorite(id, true)
        // Each registerPlay adds one to playCount and sets lastPlayedAt, so two calls give 2.
        repo.registerPlay(id)
        repo.registerPlay(id)
        val t = repo.getTrackById(id)!!
        assertEquals(listOf("refrain", true, 2), listOf(t.notes, t.isFavorite, t.playCount))
        assertTrue(t.lastPlayedAt != null)
    }
}
