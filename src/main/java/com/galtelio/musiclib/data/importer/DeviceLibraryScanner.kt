/*
 * Queries the device's external audio collection through the content resolver on the IO dispatcher
 * and maps each row flagged as music to a DeviceAudioItem, ordered by title. Each scan call opens,
 * reads and closes its own cursor and returns a new list, keeping no state between calls.
 */
package com.galtelio.musiclib.data.importer

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Enumerates the songs already sitting on the device via MediaStore. */
class DeviceLibraryScanner(private val context: Context) {

    /**
     * Switches to Dispatchers.IO because the query and cursor walk block, so callers may start it
     * from the main thread.
     */
    suspend fun scan(): List<DeviceAudioItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<DeviceAudioItem>()
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
        )
        // Keeps only rows MediaStore flags as music.
        val selection = "${MediaStore.Audio.Media.IS_MUSIC} != 0"
        val sort = "${MediaStore.Audio.Media.TITLE} ASC"

        // A null cursor skips the loop and yields an empty list; use closes the cursor even if a
        // row throws.
        context.contentResolver.query(collection, projection, selection, null, sort)?.use { c ->
            val idCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val titleCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
            val artistCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
            val albumCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
            val durCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
            val sizeCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)

            while (c.moveToNext()) {
                // The playable URI comes from appending the row id; a null or blank title, artist
                // or album gets a fixed placeholder.
                items += DeviceAudioItem(
                    uri = ContentUris.withAppendedId(collection, c.getLong(idCol)),
                    title = c.getString(titleCol)?.ifBlank { "Titre inconnu" } ?: "Titre inconnu",
                    artist = c.getString(artistCol)?.ifBlank { "Artiste inconnu" } ?: "Artiste inconnu",
                    album = c.getString(albumCol)?.ifBlank { "Album inconnu" } ?: "Album inconnu",
                    durationMs = c.getLong(durCol),
                    sizeBytes = c.getLong(sizeCol),
                )
            }
        }
        items
    }
}
