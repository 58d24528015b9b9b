package com.galtelio.musiclib.ui.playlist

/**
 * Gives every item the same null content type, so all share one kind.
 * All rows then share one reuse pool.
 */
object NullContentType : (Any?) -> Nothing? {
	override fun invoke(it: Any?): Nothing? = null
}
