/*
 * Invoking this handler launches a coroutine that unlinks a track's version through the repository
 * and then calls onDismiss.
 */
package com.galtelio.musiclib.ui.common

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UnlinkVersionAction(
    private val scope: CoroutineScope,
    private val repository: MusicRepository,
    private val track: TrackEntity,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // If unlinkVersion throws, the coroutine ends here and onDismiss is never called.
            repository.unlinkVersion(track.id)
            // Only after the unlink: dismissing leaves the composition and cancels this scope.
            onDismiss()
        }
    }
}
