package com.galtelio.musiclib.ui.playlist

/**
 * Gives every item the same null content type, so all rows share one reuse pool.
 */
object NullContentType : (Any) -> Any? {
    override fun invoke(it: Any) = null
}
