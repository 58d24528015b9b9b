/*
 * Shows one playlist's tracks from PlaylistDetailViewModel and offers two dialogs: one lists the
 * whole library to add tracks, the other adds a single track to another playlist. Both dialogs are
 * driven by remembered state owned by PlaylistDetailScreen, a boolean for the first and a nullable
 * track id for the second. Row content, keys and click handlers come from helper objects built
 * from the current list, the tracks State and the view models.
 */
package com.galtelio.musiclib.ui.playlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.common.AddToPlaylistDialog
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel

/**
 * Contenu d'une playlist : lecture, ajout de pistes, retrait et déplacement.
 */
@Composable
fun PlaylistDetailScreen(
    detailVm: PlaylistDetailViewModel,
    playerVm: PlayerViewModel,
    playlistName: String,
    onBack: () -> Unit,
) {
    // Both the State holder and its current value are kept: helpers such as PlayTrackAction
    // receive the holder, while the layout checks use the value.
    val tracksState = detailVm.tracks.collectAsState()
    val tracks = tracksState.value
    val showAddDialog = remember { mutableStateOf(false) }
    // Holds only the track id; null keeps the "add to another playlist" dialog hidden.
    val trackForPlaylist = remember { mutableStateOf<Long?>(null) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) }
            Text(playlistName, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            IconButton(onClick = { showAddDialog.value = true }) { Icon(Icons.Filled.Add, contentDescription = "Ajouter des pistes") }
            // Plays from index 0, the start of the playlist; disabled while the list is empty.
            Button(onClick = PlayTrackAction(playerVm, 0, tracksState), enabled = tracks.isNotEmpty()) { Text("Tout lire") }
        }
        // The hint sits above the list, which is still composed, with zero items.
        if (tracks.isEmpty()) {
            Text(
                "Playlist vide : ajoute des pistes avec +.",
                Modifier.padding(20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Built on each recomposition from the current list, so every row sees the same snapshot.
        val itemContent = PlaylistDetailItemContent(tracks, tracksState, playerVm, detailVm, trackForPlaylist)
        LazyColumn(Modifier.fillMaxSize()) {
            // Keys come from the track id through TrackIdKey, the same key the add dialog uses, so
            // items keep their identity when the list is reordered or shortened.
            items(tracks.size, key = ItemKeyAt(TrackIdKey, tracks), contentType = ItemContentTypeAt(NullContentType, tracks)) { index ->
                with(itemContent) { invoke(index) }
            }
        }
    }

    if (showAddDialog.value) {
        // Collected only while the dialog is in composition, so the full library flow is not
        // observed when the dialog is closed.
        val allTracks by detailVm.allTracks.collectAsState()
        AddTracksDialog(allTracks, tracks, detailVm, DismissAddDialogAction(showAddDialog))
    }
    // Closing this dialog clears the id, which removes the dialog on the next recomposition.
    trackForPlaylist.value?.let { id ->
        AddToPlaylistDialog(trackId = id, onDismiss = { trackForPlaylist.value = null })
    }
}

/**
 * Every library track, one tap adds it; tracks already in the playlist carry a check.
 */
@Composable
private fun AddTracksDialog(
    allTracks: List<TrackEntity>,
    inPlaylist: List<TrackEntity>,
    vm: PlaylistDetailViewModel,
    onDismiss: () -> Unit,
) {
    // Only a close button: a tap on a row adds a track and the dialog stays open, so several
    // tracks can be added in one go.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ajouter des pistes") },
        text = {
            LazyColumn(Modifier.fillMaxWidth()) {
                items(allTracks, key = TrackIdKey) { track ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = AddTrackAction(vm, track)).padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(track.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(
                                track.artist,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // A linear search of the playlist by id for each composed row; the check
                        // appears once the playlist's tracks flow includes the added track.
                        if (inPlaylist.any { it.id == track.id }) Icon(Icons.Filled.Check, contentDescription = "Déjà ajoutée")
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fermer") } },
    )
}
