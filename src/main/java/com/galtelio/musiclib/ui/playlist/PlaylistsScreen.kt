/*
 * Lists playlists from PlaylistsViewModel and handles creating, renaming, deleting and opening
 * them. Two pieces of local state drive the screen: the text of the create field, and the playlist
 * being renamed, whose non-null value is what shows the rename dialog. Every change is sent to the
 * view model, the list redraws from its playlists flow, and a tap on a row navigates to that
 * playlist's detail route by id.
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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.galtelio.musiclib.data.db.PlaylistEntity
import com.galtelio.musiclib.ui.navigation.Routes
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel

/**
 * Liste des playlists : création, renommage, suppression ; un tap ouvre la playlist.
 */
@Composable
fun PlaylistsScreen(viewModel: PlaylistsViewModel, navController: NavController) {
    val playlists by viewModel.playlists.collectAsState()
    // Plain remember: the draft name lives only as long as this composition.
    var newName by remember { mutableStateOf("") }
    // Null keeps the rename dialog hidden.
    var renaming by remember { mutableStateOf<PlaylistEntity?>(null) }

    Column(Modifier.fillMaxSize()) {
        Text("Playlists", Modifier.padding(20.dp), style = MaterialTheme.typography.titleLarge)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = newName,
                onValueChange = { newName = it },
                label = { Text("Nouvelle playlist") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // A blank name is dropped by the view model.
            Button(
                onClick = { viewModel.createPlaylist(newName); newName = "" },
                modifier = Modifier.padding(start = 8.dp),
            ) { Text("Créer") }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by playlist id, so ids are expected to be unique in the list.
            items(playlists, key = { it.id }) { playlist ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { navController.navigate(Routes.playlistDetail(playlist.id)) }
                        .padding(horizontal = 20.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        playlist.name,
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Opening the rename dialog only stores the playlist; nothing changes until
                    // the dialog confirms.
                    IconButton(onClick = { renaming = playlist }) { Icon(Icons.Filled.Edit, contentDescription = "Renommer") }
                    // Deletion is sent at once, with no confirmation step.
                    IconButton(onClick = { viewModel.deletePlaylist(playlist) }) { Icon(Icons.Filled.Delete, contentDescription = "Supprimer") }
                }
            }
        }
    }

    renaming?.let { playlist ->
        var name by remember(playlist.id) { mutableStateOf(playlist.name) }
        // The draft name is remembered per playlist id and starts from the stored name; this block
        // leaves composition when renaming becomes null, so each reopening starts again from the
        // stored name. Confirm sends the draft as typed, even unchanged, then closes; dismissing
        // or cancelling only closes.
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = { Text("Renommer la playlist") },
            text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { viewModel.renamePlaylist(playlist, name); renaming = null }) { Text("Renommer") }
            },
            dismissButton = { TextButton(onClick = { renaming = null }) { Text("Annuler") } },
        )
    }
}
