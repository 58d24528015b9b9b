package com.galtelio.musiclib.ui.library

// Resolves the lazy-list key of the item at the given index.
class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must be within the bounds of items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
