/*
 * Runs TrackImporter from start to finish against the app's own MusicRepository. Five file URIs
 * are built in the cache dir and imported in one batch. The stored rows are then read back through
 * observeAllTracks and keyed by original file name. Those rows are checked for ID3 tags, the
 * cover, the copied file path and the fallbacks for an untagged file and a WAV. HostRule supplies
 * the MP3 decoder needed for the duration and clears the singletons after the test.
 */
package com.galtelio.musiclib.data.importer

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TrackImporterTest {
    @get:Rule
    val host = HostRule()

    @Test
    fun importsTagsCoverAndSortsOutDuplicatesFailuresAndOtherFormats() = runBlocking {
        val src = File(Host.app.cacheDir, "src")
        val cover = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val tagged = Host.mp3(src, "tagged.mp3", title = "Titre A", artist = "Art", album = "Alb", genre = "Rock",
            year = "2020", track = "4/10", cover = cover)
        val untagged = Host.mp3(src, "03 - Artiste - Titre.mp3")
        val text = File(src, "notes.mp3").apply { writeText("pas de l'audio") }
        val wav = File(src, "prise.wav").apply { writeBytes(ByteArray(64)) }
        val repo = MusicRepository.getInstance(Host.app)
        val importer = TrackImporter(Host.app, repo)

        val result = importer.importUris(listOf(tagged, untagged, tagged, text, wav).map(Uri::fromFile))

        // Of the five URIs, three are imported: tagged, untagged and wav. The repeated tagged.mp3
        // is skipped, and notes.mp3, text with an .mp3 extension, is reported as failed by name.
        assertEquals(ImportResult(imported = 3, skipped = 1, failed = listOf("notes.mp3")), result)
        val tracks = repo.observeAllTracks().first().associateBy { it.originalFileName() }
        val a = tracks.getValue("tagged.mp3")
        assertEquals(listOf("Titre A", "Art", "Alb", "Rock", 2020, 4, true), listOf(a.title, a.artist, a.album, a.genre, a.year, a.trackNumber, a.tagWritable))
        // The stored copy lives in filesDir/music, named after the original file plus an
        // underscore and its byte length.
        assertEquals(File(Host.app.filesDir, "music/tagged.mp3_${tagged.length()}").path, a.filePath)
        // Host.mp3 writes a 3 s tone, so a 2.5–3.5 s range allows for decoder rounding.
        assertTrue(a.durationMs in 2500..3500)
        assertArrayEquals(cover, File(a.coverPath!!).readBytes())
        val u = tracks.getValue("03 - Artiste - Titre.mp3")
        // Without tags, the title is the file name minus its extension and is not split on " - ".
        // Artist and album get the French placeholders, and there is no cover.
        assertEquals(listOf("03 - Artiste - Titre", "Artiste inconnu", "Album inconnu", null), listOf(u.title, u.artist, u.album, u.coverPath))
        val w = tracks.getValue("prise.wav")
        // Only MP3 is tag-writable; a WAV keeps its name as title and gets the audio/x-wav MIME
        // type.
        assertEquals(listOf("prise", false, "audio/x-wav"), listOf(w.title, w.tagWritable, w.mimeType))
        // The music dir holds exactly the three copies, so neither the duplicate nor the failed
        // file leaves a file behind.
        assertEquals(setOf(a.fileName, u.fileName, w.fileName), File(Host.app.filesDir, "music").list()!!.toSet())

        // Importing an existing file again returns the existing row's id rather than a new row.
        assertEquals(a.id, importer.importSingle(Uri.fromFile(tagged))!!.id)
        assertFalse(importer.importSingle(Uri.fromFile(text)) != null)
    }
}
