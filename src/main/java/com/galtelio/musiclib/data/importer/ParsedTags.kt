/*
 * Title, optional artist and optional track number guessed from a filename.
 */
package com.galtelio.musiclib.data.importer

data class ParsedTags(
    val title: String,
    val artist: String?,
    val trackNumber: Int?,
)
