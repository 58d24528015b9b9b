/*
 * Maps a skin id to its name property, for use as a label function.
 */
package com.galtelio.musiclib.ui.settings

import com.galtelio.musiclib.ui.theme.SkinId

object SkinNameSelector : (SkinId) -> String {
    override fun invoke(s: SkinId): String = s.name
}
