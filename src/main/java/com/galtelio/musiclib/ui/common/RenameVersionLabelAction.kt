/*
 * Invoking this handler launches a coroutine in the given scope that saves a track's edited
 * version label through the repository.
 */
package com.galtelio.musiclib.ui.common

import androidx.compose.runtime.MutableState
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RenameVersionLabelAction(
    private val scope: CoroutineScope,
    private val repository: MusicRepository,
    private val track: TrackEntity,
    private val newLabel: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Reads the state when the coroutine runs; blank input like "  " is saved as "Prise".
            repository.renameVersionLabel(
                track.id,
                newLabel.value.ifBlank { "Prise" },
            )
        }
    }
}
