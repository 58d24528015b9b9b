/*
 * Invoking it builds a fresh mutable Compose state that begins as an empty string.
 */
package com.galtelio.musiclib.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditMetadataNotesDefault : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
