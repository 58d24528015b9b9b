package com.galtelio.musiclib.data.tagging

import com.mpatric.mp3agic.ID3v24Tag
import com.mpatric.mp3agic.Mp3File
import com.galtelio.musiclib.data.db.TrackEntity
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Réécrit les métadonnées d'un fichier audio en place (MP3/ID3v2 via mp3agic).
 * Les autres formats renvoient un échec clair. On écrit dans un fichier temporaire à côté
 * de l'original puis on remplace l'original par ce fichier.
 */
class TagEditor(private val coversDir: File) {

    suspend fun applyEdit(track: TrackEntity, edit: TagEdit): Result<TrackEntity> = withContext(Dispatchers.IO) {
        // Non-MP3 tracks fail here before the file is opened, so nothing on disk changes.
        if (!track.tagWritable) {
            return@withContext Result.failure(
                UnsupportedOperationException("L'écriture des tags n'est supportée que pour les fichiers MP3."),
            )
        }
        runCatching {
            val original = File(track.filePath)
            val mp3 = Mp3File(original.absolutePath)
            val previous = mp3.id3v2Tag

            // On lit l'image déjà embarquée avant de tout remplacer, pour pouvoir la préserver.
            var coverBytes: ByteArray? = runCatching { previous?.albumImage }.getOrNull()
            var coverMime: String? = runCatching { previous?.albumImageMimeType }.getOrNull()

            // A fresh tag replaces the old one, so only the fields set here and the cover survive;
            // null fields stay unset.
            val tag = ID3v24Tag().apply {
                title = edit.title
                artist = edit.artist
                album = edit.album
                if (edit.albumArtist != null) albumArtist = edit.albumArtist
                if (edit.genre != null) genreDescription = edit.genre
                if (edit.year != null) year = edit.year.toString()
                if (edit.trackNumber != null) setTrack(edit.trackNumber.toString())
                if (edit.newCoverBytes != null) {
                    coverBytes = edit.newCoverBytes
                    // The new bytes are JPEG, so the old MIME type must not carry over.
                    coverMime = null // nouvelle pochette : on utilise image/jpeg par défaut
                }
                if (coverBytes != null) {
                    setAlbumImage(coverBytes, coverMime ?: "image/jpeg")
                }
            }
            mp3.id3v2Tag = tag

            // The temporary file sits in the same folder so the rename stays on one filesystem;
            // the random name avoids clashing with existing files.
            val temp = File(original.parentFile, "${UUID.randomUUID()}.mp3")
            mp3.save(temp.absolutePath)
            // The original is moved aside first because the rename needs a free target name; it is
            // put back if the rename fails, and removed once the new file stands in its place.
            val backup = File(original.parentFile, "${UUID.randomUUID()}.bak")
            if (!original.renameTo(backup)) error("Impossible de remplacer le fichier original")
            if (!temp.renameTo(original)) { backup.renameTo(original); error("Impossible de finaliser l'écriture du tag") }
            backup.delete()

            // Nouvelle pochette : on écrit un nouveau fichier de pochette, on supprime l'ancien et on met à jour la ligne.
            var newCoverPath: String? = track.coverPath
            if (edit.newCoverBytes != null) {
                val dest = File(coversDir, "${UUID.randomUUID()}.jpg")
                dest.writeBytes(edit.newCoverBytes)
                track.coverPath?.let { runCatching { File(it).delete() } }
                newCoverPath = dest.absolutePath
            }

            // Null edit fields keep the row's previous values, and dateAdded is reset to now.
            track.copy(
                title = edit.title,
                artist = edit.artist,
                album = edit.album,
                albumArtist = edit.albumArtist ?: track.albumArtist,
                genre = edit.genre ?: track.genre,
                year = edit.year ?: track.year,
                trackNumber = edit.trackNumber ?: track.trackNumber,
                coverPath = newCoverPath,
                dateAdded = System.currentTimeMillis(),
            )
        }
    }
}
