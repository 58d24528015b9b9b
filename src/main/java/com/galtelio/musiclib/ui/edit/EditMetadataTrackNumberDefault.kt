/*
 * Every invocation creates a new mutable Compose state whose String value starts out empty.
 */
package com.galtelio.musiclib.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object EditMetadataTrackNumberDefault : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
