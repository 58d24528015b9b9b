/*
 * Returns its Long argument unchanged, acting as an identity function value.
 */
package com.galtelio.musiclib.ui.games

internal object BreakoutLastNanosIdentity : (Long) -> Long {
    override fun invoke(it: Long): Long = it
}
