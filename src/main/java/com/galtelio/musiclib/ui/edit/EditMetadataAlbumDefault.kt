/*
 * Every call returns a separate mutable Compose state initialized to an empty string.
 */
package com.galtelio.musiclib.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditMetadataAlbumDefault : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
