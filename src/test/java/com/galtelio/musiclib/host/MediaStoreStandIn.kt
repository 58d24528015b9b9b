/*
 * Stands in for the device's MediaStore under Robolectric: lists the files a test gives (Host.mediaStore)
 * as music under content://media/external/audio/media, and opens each by its id.
 */
package com.galtelio.musiclib.host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.mpatric.mp3agic.Mp3File
import java.io.File

/**
 * Answers from the companion's files list, which Host.mediaStore sets before creating the
 * provider. Each row's id is its list index + 1, and openFile maps the id back the same way.
 */
class MediaStoreStandIn : ContentProvider() {
    override fun onCreate() = true

    private fun row(id: Int, file: File): Map<String, Any?> {
        // A file mp3agic cannot parse gives a null tag. The title then falls back to the file
        // name, artist and album are null, and duration is 0.
        val tag = runCatching { Mp3File(file) }.getOrNull()
        return mapOf(
            MediaStore.Audio.Media._ID to id.toLong() + 1,
            MediaStore.Audio.Media.TITLE to (tag?.id3v2Tag?.title ?: file.nameWithoutExtension),
            MediaStore.Audio.Media.ARTIST to tag?.id3v2Tag?.artist,
            MediaStore.Audio.Media.ALBUM to tag?.id3v2Tag?.album,
            MediaStore.Audio.Media.DURATION to (tag?.lengthInMilliseconds ?: 0L),
            MediaStore.Audio.Media.SIZE to file.length(),
            MediaStore.Audio.Media.MIME_TYPE to "audio/mpeg",
            MediaStore.Audio.Media.IS_MUSIC to 1,
            OpenableColumns.DISPLAY_NAME to file.name,
        )
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // The collection URI (external/audio/media, 3 segments) lists every row. A URI with a
        // fourth segment keeps only the row whose id matches it. Rows are sorted by title.
        val rows = files.mapIndexed(::row).filter { uri.pathSegments.size < 4 || it[MediaStore.Audio.Media._ID] == ContentUris.parseId(uri) }
            .sortedBy { it[MediaStore.Audio.Media.TITLE] as String }
        // With no projection, the columns are the row keys. With no rows either, only _ID remains,
        // which gives an empty one-column cursor.
        val columns = projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: arrayOf(MediaStore.Audio.Media._ID)
        return MatrixCursor(columns).apply { rows.forEach { r -> addRow(columns.map { r[it] }) } }
    }

    /**
     * Id 1 opens files[0], read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[(ContentUris.parseId(uri) - 1).toInt()], ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "audio/mpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Shared static state, read on every query and openFile.
         */
        var files: List<File> = emptyList()
    }
}
