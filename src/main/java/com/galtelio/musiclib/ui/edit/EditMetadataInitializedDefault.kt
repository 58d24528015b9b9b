/*
 * Each invocation yields a new, separate mutable Compose state whose Boolean value starts as
 * false.
 */
package com.galtelio.musiclib.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object EditMetadataInitializedDefault : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
