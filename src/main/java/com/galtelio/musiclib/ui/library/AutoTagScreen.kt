/*
 * Shows proposed tags parsed from each track's original file name and lets the user choose which
 * ones to apply. The screen reads three state flows from the view model. While loading, it shows a
 * spinner. If there are no candidates, it shows an explanation. Otherwise it shows a checklist and
 * an apply button. The checked state of each row lives in the view model: toggle flips it by track
 * id, and the change returns through candidates. The button calls applyChecked, and the callback
 * receives a count, shows a toast and navigates back.
 */
package com.galtelio.musiclib.ui.library

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galtelio.musiclib.data.importer.originalFileName
import com.galtelio.musiclib.ui.viewmodel.AutoTagViewModel

@Composable
fun AutoTagScreen(vm: AutoTagViewModel, onBack: () -> Unit) {
    // The context is captured during composition because the toast is shown later from a plain
    // callback, where composition locals cannot be read.
    val context = LocalContext.current
    val candidates by vm.candidates.collectAsState()
    val loading by vm.loading.collectAsState()
    val applying by vm.applying.collectAsState()

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Retour") }
            Text("Auto-tag depuis le nom de fichier", style = MaterialTheme.typography.titleMedium)
        }
        // Loading is checked first, so the spinner replaces the list even when candidates from an
        // earlier load are still present.
        if (loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (candidates.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Rien à proposer : les fichiers MP3 avec artiste/album manquant n'ont pas de nom " +
                        "de fichier exploitable.",
                    modifier = Modifier.padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            Text(
                "Propositions déduites du nom de fichier original. Décoche ce que tu ne veux pas appliquer.",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The weight makes the list fill the height left over, which keeps the apply button
            // below it on screen.
            LazyColumn(Modifier.weight(1f)) {
                // Each row is keyed by track id, so it stays tied to its track when the list
                // changes. Two candidates with the same id would break this keying.
                items(candidates, key = { it.track.id }) { c ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { vm.toggle(c.track.id) }
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checkbox and the row both call toggle with the same id. The checkbox
                        // has no state of its own and only reflects c.apply.
                        Checkbox(checked = c.apply, onCheckedChange = { vm.toggle(c.track.id) })
                        Column(Modifier.weight(1f)) {
                            Text(
                                c.track.originalFileName(),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall
                            )
                            // The parsed artist is used when present, otherwise the track's
                            // current artist. For example, a null parsed artist with track artist
                            // "A" and parsed title "B" shows "A — B".
                            Text(
                                (c.parsed.artist ?: c.track.artist) + " — " + c.parsed.title,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
            // The button is disabled while an apply is running, so it cannot start a second one.
            // It is also disabled when no row is checked.
            val enabled = !applying && candidates.any { it.apply }
            Button(
                onClick = {
                    vm.applyChecked { n ->
                        Toast.makeText(context, "$n piste(s) mise(s) à jour", Toast.LENGTH_LONG).show()
                        // Navigation happens only inside the completion callback, so the screen
                        // stays up until applyChecked reports how many tracks it updated.
                        onBack()
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = enabled
            ) {
                // The label counts the checked candidates, which is the same condition used to
                // enable the button.
                Text(if (applying) "Application…" else "Appliquer (${candidates.count { it.apply }})")
            }
        }
    }
}
