/*
 * Round-trips a library through BackupManager: imports two tracks, sets a rating and a playlist,
 * exports a zip, wipes the database and media folders as a fresh install would, imports the zip
 * and compares everything with the snapshot taken before export.
 */
package com.galtelio.musiclib.data.backup

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.importer.TrackImporter
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BackupManagerTest {
    @get:Rule
    val host = HostRule()

    private val app get() = Host.app
    private val repo get() = MusicRepository.getInstance(app)

    @Test
    fun exportedBackupRestoresTracksFilesAndPlaylistsInAFreshApp() = runBlocking {
        val src = File(app.cacheDir, "src")
        val uris = listOf(
            Host.mp3(src, "un.mp3", title = "Un", cover = byteArrayOf(1, 2, 3)),
            Host.mp3(src, "deux.mp3", title = "Deux"),
        ).map(Uri::fromFile)
        TrackImporter(app, repo).importUris(uris)
        // The destructuring expects the list to come back with Deux first.
        val (deux, un) = repo.observeAllTracks().first()
        repo.setRating(un.id, 4)
        val playlist = repo.createPlaylist("Soirée")
        repo.addTrackToPlaylist(playlist, un.id)
        repo.addTrackToPlaylist(playlist, deux.id)
        val before = repo.observeAllTracks().first()
        val zip = File(app.cacheDir, "sauvegarde.zip")
        assertTrue(BackupManager(app).export(Uri.fromFile(zip)))

        // A fresh install: no database, no files, and its own empty library open.
        Host.resetSingletons()
        // The folder holding musiclib.db is removed whole, not only the file.
        app.getDatabasePath("musiclib.db").parentFile!!.deleteRecursively()
        File(app.filesDir, "music").deleteRecursively()
        File(app.filesDir, "covers").deleteRecursively()
        assertEquals(emptyList<Any>(), repo.observeAllTracks().first())

        assertTrue(BackupManager(app).import(Uri.fromFile(zip)))
        // Reset again so the repository reopens the restored database instead of the empty one
        // opened for the check above.
        Host.resetSingletons()

        val after = repo.observeAllTracks().first()
        // Whole-list equality with the pre-export snapshot, which includes the rating set above.
        assertEquals(before, after)
        // A null coverPath passes; a set one must point to an existing file, as must every
        // filePath.
        assertTrue(after.all { File(it.filePath).isFile && it.coverPath?.let { c -> File(c).isFile } != false })
        assertEquals("Soirée", repo.observeAllPlaylists().first().single().name)
        // Playlist order follows the adds, Un then Deux, and the old playlist id still finds it.
        assertEquals(listOf("Un", "Deux"), repo.observePlaylistWithTracks(playlist).first().map { it.title })
    }
}
