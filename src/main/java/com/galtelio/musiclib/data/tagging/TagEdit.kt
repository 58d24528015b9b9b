package com.galtelio.musiclib.data.tagging

/** Données de métadonnées à écrire dans un fichier. */
data class TagEdit(
    val title: String,
    val artist: String,
    val album: String,
    val albumArtist: String?,
    val genre: String?,
    val year: Int?,
    val trackNumber: Int?,
    /** Nouvelle image de pochette à embarquer (bytes JPEG), ou null pour conserver l'existante. */
    val newCoverBytes: ByteArray? = null,
)
