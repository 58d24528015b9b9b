package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.data.db.TrackEntity

/**
 * Keys rows by track id, so a moved track keeps its identity.
 * Ids must be unique within the list.
 */
object TrackIdKey : (TrackEntity) -> Any {
	override fun invoke(it: TrackEntity): Any = it.id
}
