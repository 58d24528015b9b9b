package com.galtelio.musiclib.data.importer

import com.galtelio.musiclib.data.db.TrackEntity

/** Per-track result of an import attempt. */
sealed class ImportOutcome {
    /** Imported as a new track. */
    data class Imported(val track: TrackEntity) : ImportOutcome()
    /** Skipped because the track already exists. */
    data class Skipped(val existing: TrackEntity) : ImportOutcome()
    /** Could not be imported; carries the item's name. */
    data class Failed(val name: String) : ImportOutcome()
}
