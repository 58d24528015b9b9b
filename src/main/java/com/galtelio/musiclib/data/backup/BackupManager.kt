/*
 * Writes the database file plus the top-level files of the music and covers folders into a zip at
 * a chosen URI, and unpacks such a zip back into app storage. Both operations run on the IO
 * dispatcher and report success as a Boolean: a missing stream or any exception gives false.
 * Export first checkpoints the write-ahead log so the database file is complete. Import closes the
 * database, restores only known entries and then removes the journal files.
 */
package com.galtelio.musiclib.data.backup

import android.content.Context
import android.net.Uri
import com.galtelio.musiclib.data.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Exporte et importe l'intégralité de la bibliothèque (DB + fichiers) en ZIP.
 *
 * Structure du ZIP :
 *   musiclib.db   — base SQLite
 *   music/...     — fichiers audio locaux
 *   covers/...    — pochettes
 */
class BackupManager(private val context: Context) {

    /** Exporte la bibliothèque vers [destUri]. */
    suspend fun export(destUri: Uri): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val db = AppDatabase.getInstance(context)
            db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }

            val filesDir = context.filesDir
            val dbFile   = context.getDatabasePath("musiclib.db")

            context.contentResolver.openOutputStream(destUri)?.use { out ->
                ZipOutputStream(out).use { zip ->
                    if (dbFile.exists()) addFileToZip(zip, dbFile, "musiclib.db")
                    // listFiles is not recursive and isFile skips folders, so subfolders of music
                    // and covers are not exported; a missing folder gives null and is skipped.
                    listOf("music", "covers").forEach { dir ->
                        File(filesDir, dir).listFiles()?.forEach { file ->
                            if (file.isFile) addFileToZip(zip, file, "$dir/${file.name}")
                        }
                    }
                }
            } ?: return@runCatching false

            true
        }.getOrDefault(false)
    }

    /** Importe une sauvegarde depuis [srcUri]. */
    suspend fun import(srcUri: Uri): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val filesDir = context.filesDir
            val dbFile   = context.getDatabasePath("musiclib.db")
            // Les entrées ne doivent pas sortir du dossier de l'application
            val root     = filesDir.canonicalPath + File.separator
            // La base ouverte est fermée avant d'être remplacée : sinon sa fermeture réécrirait
            // l'ancien journal WAL par-dessus la base restaurée.
            AppDatabase.getInstance(context).close()

            File(filesDir, "music").mkdirs()
            File(filesDir, "covers").mkdirs()

            context.contentResolver.openInputStream(srcUri)?.use { input ->
                ZipInputStream(input).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null) {
                        // Example: music/a.mp3 maps to filesDir/music/a.mp3, while music/../../x
                        // resolves outside root and becomes null, so it is skipped like any
                        // unknown name.
                        val dest: File? = when {
                            entry.name == "musiclib.db" -> dbFile
                            entry.name.startsWith("music/") -> File(filesDir, entry.name)
                                .takeIf { it.canonicalPath.startsWith(root) }
                            entry.name.startsWith("covers/") -> File(filesDir, entry.name)
                                .takeIf { it.canonicalPath.startsWith(root) }
                            else -> null
                        }
                        // closeEntry still runs for skipped entries, so the loop always moves on
                        // to the next one.
                        if (dest != null && !entry.isDirectory) {
                            dest.parentFile?.mkdirs()
                            dest.outputStream().use { zip.copyTo(it) }
                        }
                        zip.closeEntry()
                        entry = zip.nextEntry
                    }
                }
            } ?: return@runCatching false

            // Supprime les fichiers WAL périmés
            File("${dbFile.path}-wal").delete()
            // The -shm file indexes the -wal file, so both are removed together.
            File("${dbFile.path}-shm").delete()

            true
        }.getOrDefault(false)
    }

    /**
     * Writes one whole entry, while the caller owns and closes the zip stream.
     */
    private fun addFileToZip(zip: ZipOutputStream, file: File, entryName: String) {
        zip.putNextEntry(ZipEntry(entryName))
        file.inputStream().use { it.copyTo(zip) }
        zip.closeEntry()
    }
}
