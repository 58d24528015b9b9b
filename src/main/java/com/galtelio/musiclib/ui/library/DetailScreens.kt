/*
 * Three screens each filter the library's full track list down to one album, artist or genre and
 * sort it, then pass the result to a shared screen that draws it. The shared screen shows a header
 * with back and Play All buttons above a lazy list of rows. Row actions go to the library or
 * player view model. The track picked for a playlist is kept in local state, and while it is set a
 * dialog is shown over the list.
 */
package com.galtelio.musiclib.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.common.AddToPlaylistDialog
import com.galtelio.musiclib.ui.common.TrackListItem
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Displays all tracks belonging to a single album, sorted by disc number,
 * track number and title.
 */
@Composable
fun AlbumDetailScreen(
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    albumName: String,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val allTracks by libraryVm.allTracks.collectAsState()
    // Keyed on both the track list and the name, so the filter and sort run again only when either
    // one changes.
    val tracks = remember(allTracks, albumName) {
        // A blank album is matched as "Album inconnu", so the incoming name must use that label to
        // reach such tracks. Missing disc numbers sort as 0 and missing track numbers sort last
        // within their disc. For example, (no disc, track 2), (disc 1, track 1) and (no disc, no
        // track) come out in that same order.
        allTracks.filter { (it.album.ifBlank { "Album inconnu" }) == albumName }
            .sortedWith(compareBy({ it.discNumber ?: 0 }, { it.trackNumber ?: Int.MAX_VALUE }, { it.title }))
    }
    TrackGroupScreen(albumName, tracks, libraryVm, playerVm, onBack, onEdit)
}

/**
 * Displays all tracks for a single artist.
 */
@Composable
fun ArtistDetailScreen(
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    artistName: String,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val allTracks by libraryVm.allTracks.collectAsState()
    val tracks = remember(allTracks, artistName) {
        // A blank artist is matched as "Artiste inconnu". Titles are compared in lower case, so
        // case does not change the order.
        allTracks.filter { (it.artist.ifBlank { "Artiste inconnu" }) == artistName }
            .sortedBy { it.title.lowercase() }
    }
    TrackGroupScreen(artistName, tracks, libraryVm, playerVm, onBack, onEdit)
}

/**
 * Displays all tracks for a single genre.
 */
@Composable
fun GenreDetailScreen(
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    genreName: String,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val allTracks by libraryVm.allTracks.collectAsState()
    val tracks = remember(allTracks, genreName) {
        // A null genre and a blank genre both count as "Genre inconnu".
        allTracks.filter { (it.genre?.ifBlank { "Genre inconnu" } ?: "Genre inconnu") == genreName }
            .sortedBy { it.title.lowercase() }
    }
    TrackGroupScreen(genreName, tracks, libraryVm, playerVm, onBack, onEdit)
}

/**
 * Shared composable for a flat, non-grouped list of tracks with
 * the same set of row actions, a back button and a Play All header button.
 */
@Composable
private fun TrackGroupScreen(
    heading: String,
    tracks: List<TrackEntity>,
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val currentTrack by playerVm.currentTrack.collectAsState()
    // Holds the id of the track chosen for "add to playlist", and null means no dialog. It is a
    // plain remember, so it lasts across recompositions but not across a configuration change.
    var trackForPlaylist by remember { mutableStateOf<Long?>(null) }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) }
            Text(heading, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The empty check stops playQueue from being called with no tracks.
            Button(onClick = { if (tracks.isNotEmpty()) playerVm.playQueue(tracks, 0) }) {
                Text("Play All")
            }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by track id. Tapping a row queues this same sorted list from that
            // track's index, so playback follows the order shown on screen.
            items(
                tracks,
                key = { it.id }
            ) { track ->
                TrackListItem(
                    track = track,
                    isCurrent = currentTrack?.id == track.id,
                    onPlay = { playerVm.playQueue(tracks, tracks.indexOf(track)) },
                    onFavorite = { libraryVm.toggleFavorite(track) },
                    onPlayNext = { playerVm.playNext(track) },
                    onAddQueue = { playerVm.addToQueueEnd(track) },
                    onAddPlaylist = { trackForPlaylist = track.id },
                    onEdit = { onEdit(track.id) },
                    onDelete = { libraryVm.deleteTrack(track) }
                )
            }
        }
    }

    // Dismissing the dialog clears the id, which removes the dialog on the next recomposition.
    trackForPlaylist?.let { id ->
        AddToPlaylistDialog(trackId = id, onDismiss = { trackForPlaylist = null })
    }
}
