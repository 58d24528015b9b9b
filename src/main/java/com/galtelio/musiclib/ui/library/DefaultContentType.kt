/*
 * Content-type function that gives every item no type by returning null.
 */
package com.galtelio.musiclib.ui.library

object DefaultContentType : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
