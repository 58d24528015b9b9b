/*
 * Shows a dialog that adds one or more tracks to a playlist, or creates a new playlist. The
 * single-track overload wraps its id in a set and calls the multi-track version. Tapping a
 * playlist row adds each id through the repository in a coroutine tied to the dialog, then
 * dismisses. The text field's button sends the typed name to the view model and clears the field.
 */
package com.galtelio.musiclib.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel
import kotlinx.coroutines.launch

/** Dialogue de choix/création de playlist pour une piste. */
@Composable
fun AddToPlaylistDialog(trackId: Long, onDismiss: () -> Unit) =
    AddToPlaylistDialog(trackIds = setOf(trackId), onDismiss = onDismiss)

/** Variante multi-sélection : ajoute toutes les pistes en un clic. */
@Composable
fun AddToPlaylistDialog(trackIds: Set<Long>, onDismiss: () -> Unit) {
    // The application context, not the activity, is passed to both the repository and the view
    // model factory.
    val context = LocalContext.current.applicationContext
    // remember keeps the same repository instance across recompositions.
    val repository = remember { MusicRepository.getInstance(context) }
    // The fixed key selects this picker's own PlaylistsViewModel in the owner's store; the factory
    // runs only when no model exists under that key.
    val vm = viewModel<PlaylistsViewModel>(
        key = "playlists_picker",
        factory = GenericViewModelFactory { PlaylistsViewModel(context) },
    )
    // The list recomposes whenever vm.playlists emits a new value.
    val playlists by vm.playlists.collectAsState()
    val scope = rememberCoroutineScope()
    var newName by remember { mutableStateOf("") }

    // The title depends on the set size: one id gives the generic title, three ids give "Ajouter 3
    // pistes à une playlist".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (trackIds.size > 1) "Ajouter ${trackIds.size} pistes à une playlist"
                else "Ajouter à une playlist"
            )
        },
        text = {
            Column {
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // Keys are playlist ids, so a duplicate id in the list would make LazyColumn
                    // throw.
                    items(playlists, key = { p -> p.id }) { playlist ->
                        TextButton(
                            onClick = {
                                scope.launch {
                                    // Adds run one after another in the set's iteration order, one
                                    // repository call per track.
                                    trackIds.forEach { id -> repository.addTrackToPlaylist(playlist.id, id) }
                                    // Closing cancels this scope, so the dialog closes once every add is done.
                                    onDismiss()
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(text = playlist.name, modifier = Modifier.fillMaxWidth()) }
                    }
                }
                // The create button is enabled only for a non-blank name and clears the field
                // after sending it.
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = { Text("Nouvelle playlist") },
                    trailingIcon = {
                        TextButton(
                            onClick = {
                                vm.createPlaylist(newName)
                                newName = ""
                            },
                            enabled = newName.isNotBlank(),
                        ) { Text("Créer la playlist") }
                    },
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Fermer") }
        },
    )
}
