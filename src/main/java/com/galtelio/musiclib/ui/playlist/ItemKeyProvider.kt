/*
 * Maps a list position to the key of the item there.
 */
package com.galtelio.musiclib.ui.playlist

class ItemKeyProvider(
	private val key: (Any?) -> Any?,
	private val items: List<Any?>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = key(items[index])
}
