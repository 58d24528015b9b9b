/*
 * Turns a per-track content-type function into an index-based one over a fixed track list.
 */
package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.data.db.TrackEntity

class ItemContentTypeAt(
    private val contentType: (TrackEntity) -> Any?,
    private val items: List<TrackEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
