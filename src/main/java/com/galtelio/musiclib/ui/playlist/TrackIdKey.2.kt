package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.data.db.TrackEntity

/**
 * Keys lazy items by track id so item state follows a track when the list reorders. Ids must be
 * unique within the list.
 */
internal object TrackIdKey : (TrackEntity) -> Any {
    override fun invoke(track: TrackEntity) = track.id
}
