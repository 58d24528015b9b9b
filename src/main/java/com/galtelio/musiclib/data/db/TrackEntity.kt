package com.galtelio.musiclib.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Une piste de la bibliothèque : le fichier copié dans filesDir/music et ses métadonnées. */
@Entity(tableName = "tracks")
data class TrackEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val artist: String,
    val album: String,
    val albumArtist: String? = null,
    val genre: String? = null,
    val year: Int? = null,
    val trackNumber: Int? = null,
    val discNumber: Int? = null,
    val durationMs: Long = 0,
    val coverPath: String? = null,
    val filePath: String,
    /** Nom stocké : "<nom d'origine>_<sizeBytes>" (voir originalFileName()). */
    val fileName: String,
    val sizeBytes: Long = 0,
    val mimeType: String,
    /** Seuls les MP3 acceptent la réécriture des tags. */
    val tagWritable: Boolean = false,
    val isFavorite: Boolean = false,
    val rating: Int = 0,
    val playCount: Int = 0,
    val lastPlayedAt: Long? = null,
    val notes: String? = null,
    val versionGroupId: String? = null,
    val versionLabel: String? = null,
    val dateAdded: Long = System.currentTimeMillis(),
)
