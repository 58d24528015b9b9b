/*
 * Returns contentType applied to the item at index; out-of-range indices throw.
 */
package com.galtelio.musiclib.ui.library

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
