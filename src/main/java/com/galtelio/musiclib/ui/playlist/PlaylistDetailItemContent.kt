/*
 * Renders one playlist row for a given index, showing title, artist and formatted duration, plus
 * remove, move-up, move-down and add-to-playlist buttons. The track comes from the items snapshot,
 * while its position is looked up in the observed tracksState. That position is what the play and
 * move actions receive. Clicks go to small action objects holding the view models, except
 * add-to-playlist, which writes the track id into the shared trackForPlaylist state.
 */
package com.galtelio.musiclib.ui.playlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.common.formatDuration
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel

class PlaylistDetailItemContent(
    private val items: List<TrackEntity>,
    private val tracksState: State<List<TrackEntity>>,
    private val playerVm: PlayerViewModel,
    private val vm: PlaylistDetailViewModel,
    private val trackForPlaylist: MutableState<Long?>
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called inside a lazy list item
     * scope.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val track = items[index]
        // Position of the track in the current playlist contents, used by the row actions
        val trackIndex = tracksState.value.indexOf(track)
        // The whole row is clickable and hands trackIndex and tracksState to the play action.
        Row(modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = PlayTrackAction(
                playerVm = playerVm,
                index = trackIndex,
                tracks = tracksState)
            )
            .padding(
                horizontal = 12.dp, vertical = 8.dp
            ), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column whatever width remains after the four icon buttons.
            Column(Modifier.weight(1f)) {
                Text(track.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${track.artist} \u2022 ${formatDuration(track.durationMs)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Move and play use trackIndex as computed at this composition; remove goes by the
            // track's id.
            IconButton(onClick = RemoveTrackAction(vm, track)) { Icon(Icons.Filled.Delete, contentDescription = "Retirer") }
            IconButton(onClick = MoveUpAction(trackIndex, vm)) { Icon(Icons.Filled.ArrowUpward, contentDescription = "Monter") }
            IconButton(onClick = MoveDownAction(trackIndex, vm, tracksState)) { Icon(Icons.Filled.ArrowDownward, contentDescription = "Descendre") }
            // Unlike the other buttons, this uses an inline lambda that only stores the track id
            // in trackForPlaylist.
            IconButton(onClick = { trackForPlaylist.value = track.id }) { Icon(Icons.Filled.PlaylistAdd, contentDescription = "Ajouter à une playlist") }
        }
    }
}
