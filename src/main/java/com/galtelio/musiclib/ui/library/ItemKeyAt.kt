package com.galtelio.musiclib.ui.library

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Looks up the key for a list position. The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
