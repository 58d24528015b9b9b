/*
 * Passes a Long through untouched, as a stateless identity function object.
 */
package com.galtelio.musiclib.ui.games

private object BreakoutNanosIdentity : (Long) -> Long {
    override fun invoke(it: Long): Long = it
}
