/*
 * Turns a per-track key function into an index-based one over a fixed track list.
 */
package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.data.db.TrackEntity

class ItemKeyAt(
    private val key: (TrackEntity) -> Any,
    private val items: List<TrackEntity>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
