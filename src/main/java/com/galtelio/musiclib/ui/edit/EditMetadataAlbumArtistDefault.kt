/*
 * Each invocation creates a new, independent mutable Compose state holding an empty string.
 */
package com.galtelio.musiclib.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditMetadataAlbumArtistDefault : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
