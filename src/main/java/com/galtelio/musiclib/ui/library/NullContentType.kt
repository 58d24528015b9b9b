package com.galtelio.musiclib.ui.library

// Every row gets a null content type.
internal class NullContentType : Function1<Any?, Nothing?> {
    /**
     * All rows share one null type, so Compose may reuse any row's composition for another.
     */
    override fun invoke(it: Any?): Nothing? =
        null
}
