package com.galtelio.musiclib.ui.library

// Resolves the lazy-list content type of the item at the given index.
class ContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
