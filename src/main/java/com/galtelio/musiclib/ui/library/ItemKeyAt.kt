package com.galtelio.musiclib.ui.library

// Resolves the lazy-list key of the item at the given index.
internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * Looks up the key for a list position. The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
