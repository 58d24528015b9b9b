/*
 * Shows a Compose dialog that manages one track's version group. It reads every track from a
 * repository flow and calls the repository's group operations inside coroutines launched in the
 * composition's scope. When the track has no group id, the dialog lets the user create a group
 * with the typed label, or join another track's group after finding it with a case-insensitive
 * title or artist filter. Otherwise it lists the group's members and hands renaming and leaving to
 * separate action objects. One label text state serves both branches.
 */
package com.galtelio.musiclib.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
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
import androidx.compose.ui.unit.dp
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import kotlinx.coroutines.launch

/**
 * Gère les versions d'un morceau. Tant que le fichier n'appartient à aucun groupe de versions,
 * le dialogue propose d'en créer un ou de le lier à une piste existante (recherche par titre ou
 * artiste). Sinon, il liste les prises du groupe et permet de renommer celle-ci ou de quitter
 * le groupe.
 */
@Composable
fun VersionManagerDialog(track: TrackEntity, onDismiss: () -> Unit) {
    val context = LocalContext.current.applicationContext
    // Remembered so getInstance runs once per time the dialog enters the composition, not on every
    // recomposition.
    val repository = remember { MusicRepository.getInstance(context) }
    val scope = rememberCoroutineScope()

    // Until the flow first emits, the list is empty, so no matches or group members are shown.
    val allTracks by repository.observeAllTracks().collectAsState(initial = emptyList())
    // This list includes the track itself. It is empty when the track has no group id, and it is
    // recomputed only when the list or the group id changes.
    val siblings = remember(allTracks, track.versionGroupId) {
        val groupId = track.versionGroupId ?: return@remember emptyList()
        allTracks.filter { it.versionGroupId == groupId }
    }

    // The state object is kept alongside the delegate because the rename action receives the
    // holder itself. It starts from the current label, or an empty string when there is none.
    val newLabelState = remember { mutableStateOf(track.versionLabel.orEmpty()) }
    var newLabel by newLabelState
    var linkQuery by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fermer") } },
        title = { Text("Versions du morceau") },
        text = {
            Column {
                // The branch follows the track that was passed in, not the observed list. It
                // therefore switches only when the dialog recomposes with a track that carries a
                // group id.
                if (track.versionGroupId == null) {
                    Text("Relie ce fichier à d'autres prises du même morceau (démo, live, prise 2…) pour basculer entre elles depuis le lecteur.")
                    OutlinedTextField(
                        value = newLabel,
                        onValueChange = { newLabel = it },
                        label = { Text("Ce qui distingue cette prise") },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    )
                    Button(
                        onClick = {
                            scope.launch {
                                // A blank label such as "  " becomes null. The dialog stays open
                                // after the group is created.
                                repository.createVersionGroup(track.id, newLabel.ifBlank { null })
                            }
                        },
                        modifier = Modifier.padding(top = 8.dp),
                    ) { Text("Créer un groupe de versions") }

                    Text("Ou lier à une piste existante :", modifier = Modifier.padding(top = 16.dp))
                    OutlinedTextField(
                        value = linkQuery,
                        onValueChange = { linkQuery = it },
                        label = { Text("Rechercher par titre ou artiste") },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    )
                    // This excludes the track itself, and a blank query matches every other track.
                    // For example, the query "live" matches the title "Live Session" or the artist
                    // "Olive". Only the first 30 matches, in list order, are kept.
                    val matches = allTracks.filter { candidate ->
                        candidate.id != track.id &&
                            (linkQuery.isBlank() ||
                                candidate.title.contains(linkQuery, ignoreCase = true) ||
                                candidate.artist.contains(linkQuery, ignoreCase = true))
                    }.take(30)
                    // The fixed 160dp height gives the lazy list a bounded size inside the
                    // dialog's column. Rows are keyed by track id.
                    LazyColumn(modifier = Modifier.fillMaxWidth().height(160.dp)) {
                        items(matches, key = { it.id }) { candidate ->
                            ListItem(
                                headlineContent = { Text(candidate.title, maxLines = 1) },
                                supportingContent = { Text(candidate.artist.ifEmpty { candidate.versionLabel.orEmpty() }) },
                                modifier = Modifier.clickable(
                                    onClick = {
                                        scope.launch {
                                            // An ungrouped candidate first gets a new group with
                                            // no label. Its returned id is then used for the join,
                                            // so these two calls must stay in this order.
                                            val groupId = candidate.versionGroupId
                                                ?: repository.createVersionGroup(candidate.id, null)
                                            repository.joinVersionGroup(track.id, groupId, newLabel.ifBlank { null })
                                            // The dialog is dismissed only after the join call
                                            // returns.
                                            onDismiss()
                                        }
                                    },
                                ),
                            )
                        }
                    }
                } else {
                    // This count includes the current track, which is marked as "(celle-ci)" in
                    // the list below.
                    Text("${siblings.size} prise(s) dans ce groupe :")
                    siblings.forEach { sibling ->
                        Text("• ${sibling.versionLabel ?: "sans nom"} — ${sibling.title}${if (sibling.id == track.id) " (celle-ci)" else ""}")
                    }
                    OutlinedTextField(
                        value = newLabel,
                        onValueChange = { newLabel = it },
                        label = { Text("Libellé de cette prise") },
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    )
                    // Passing the state holder rather than its value lets the action read whatever
                    // label is in the field when it runs.
                    Button(
                        onClick = RenameVersionLabelAction(scope, repository, track, newLabelState),
                        modifier = Modifier.padding(top = 8.dp),
                    ) { Text("Renommer") }
                    TextButton(onClick = UnlinkVersionAction(scope, repository, track, onDismiss)) { Text("Quitter ce groupe de versions") }
                }
            }
        },
    )
}
