/*
 * Builds the per-index item body for a lazy list of tracks, rendering each entry of items as a
 * TrackListItem wired to library and player view-model actions. The current-track, selection-mode
 * and selected-ids states are read while the row composes. The row's callbacks read selection mode
 * and the track list only when invoked. The callbacks that wrap the passed-in handlers are
 * remembered, keyed on the handler and the track.
 */
package com.galtelio.musiclib.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.common.TrackListItem
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Not composable itself: it returns the composable lambda, and that lambda looks up items by
 * index.
 */
fun TrackItemContent(
    items: List<TrackEntity>,
    onAddToPlaylist: (Long) -> Unit,
    onEdit: (Long) -> Unit,
    onManageVersions: (TrackEntity) -> Unit,
    currentTrackState: State<TrackEntity?>,
    selectionModeState: State<Boolean>,
    selectedIdsState: State<Set<Long>>,
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    tracksState: State<List<TrackEntity>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val track = items[index]
    val currentTrack = currentTrackState.value
    TrackListItem(
        track,
        currentTrack != null && track.id == currentTrack.id,
        selectionModeState.value,
        selectedIdsState.value.contains(track.id),
        {
            // Selection state and the track list are read at click time.
            if (selectionModeState.value) {
                // In selection mode a tap only flips this track's selection and plays nothing.
                libraryVm.toggleSelection(track.id)
            } else {
                // Queues the whole current list and starts at this track's position, found with
                // indexOf; for example, the third track starts at index 2, and a track missing
                // from that list gives -1.
                playerVm.playQueue(tracksState.value, tracksState.value.indexOf(track))
            }
        },
        { libraryVm.startSelection(track.id) },
        { libraryVm.toggleFavorite(track) },
        { playerVm.playNext(track) },
        { playerVm.addToQueueEnd(track) },
        remember(onAddToPlaylist, track) { { onAddToPlaylist(track.id) } },
        remember(onEdit, track) { { onEdit(track.id) } },
        remember(onManageVersions, track) { { onManageVersions(track) } },
        { libraryVm.deleteTrack(track) },
    )
}
