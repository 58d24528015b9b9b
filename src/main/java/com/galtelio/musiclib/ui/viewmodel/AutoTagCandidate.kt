package com.galtelio.musiclib.ui.viewmodel

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.importer.ParsedTags

/** Un morceau dont les tags paraissent absents, avec les valeurs déduites du nom de fichier. */
data class AutoTagCandidate(
    val track: TrackEntity,
    val parsed: ParsedTags,
    val apply: Boolean
)
