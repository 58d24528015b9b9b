/*
 * Each call yields its own mutable Compose state, starting from an empty string.
 */
package com.galtelio.musiclib.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditMetadataGenreDefault : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
