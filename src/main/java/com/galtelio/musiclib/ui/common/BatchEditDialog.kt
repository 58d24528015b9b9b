/*
 * Shows a dialog that collects up to five tag values and writes them to a set of tracks in one
 * pass, leaving each track's own value wherever a field is left blank. The composable keeps the
 * field texts and an applying flag in remembered state. The confirm button hands a snapshot of
 * them to applyBatchEdit and then sets applying, which disables both buttons and outside
 * dismissal. applyBatchEdit runs in the composition's coroutine scope: it edits each writable
 * track, saves every successful result to the repository, then shows a count and closes the dialog
 * through onDismiss.
 */
package com.galtelio.musiclib.ui.common

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.data.tagging.TagEdit
import com.galtelio.musiclib.data.tagging.TagEditor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saisie d'un jeu de tags à appliquer en lot à plusieurs pistes. Les champs laissés vides
 * ne sont pas modifiés.
 */
@Composable
fun BatchEditDialog(trackIds: Set<Long>, onDismiss: () -> Unit) {
    // The application context, not the activity, is what the remembered repository and the later
    // toast keep hold of.
    val context = LocalContext.current.applicationContext
    val repository = remember { MusicRepository.getInstance(context) }
    val tagEditor = remember {
        // The covers folder is created before the editor is built, and remember builds it once per
        // composition rather than on every recomposition.
        val coverDir = File(context.filesDir, "covers").apply { mkdirs() }
        TagEditor(coverDir)
    }
    // Work launched here is cancelled if the dialog leaves the composition before the loop ends.
    val scope = rememberCoroutineScope()

    var album by remember { mutableStateOf("") }
    var artist by remember { mutableStateOf("") }
    var albumArtist by remember { mutableStateOf("") }
    var genre by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    // Is set only after the click has passed the old value along, so the first click still starts
    // the batch and later clicks are stopped by the guard in applyBatchEdit.
    var applying by remember { mutableStateOf(false) }

    // Le dialogue ne peut pas être fermé pendant l'application des tags.
    fun dismiss() {
        if (!applying) onDismiss()
    }

    AlertDialog(
        onDismissRequest = ::dismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    applyBatchEdit(
                        scope, applying, repository, trackIds, tagEditor, context, onDismiss,
                        artist, album, albumArtist, genre, year
                    )
                    applying = true
                },
                enabled = !applying
            ) {
                Text("OK")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !applying) {
                Text("Annuler")
            }
        },
        title = { Text("Modifier ${trackIds.size} piste(s)") },
        text = {
            Column {
                Text("Laisse un champ vide pour ne pas le modifier. Seuls les MP3 seront affectés.")
                OutlinedTextField(value = artist, onValueChange = { artist = it }, label = { Text("Artiste") })
                OutlinedTextField(value = album, onValueChange = { album = it }, label = { Text("Album") })
                OutlinedTextField(value = albumArtist, onValueChange = { albumArtist = it }, label = { Text("Artiste de l'album") })
                OutlinedTextField(value = genre, onValueChange = { genre = it }, label = { Text("Genre") })
                OutlinedTextField(value = year, onValueChange = { year = it }, label = { Text("Année") })
            }
        }
    )
}

/**
 * Applique les champs remplis à chaque piste MP3 de la sélection ; un champ vide garde la valeur de
 * la piste. Les autres formats et les échecs d'écriture sont passés. Ferme le dialogue à la fin.
 */
internal fun applyBatchEdit(
    scope: CoroutineScope,
    applying: Boolean,
    repository: MusicRepository,
    trackIds: Set<Long>,
    tagEditor: TagEditor,
    context: Context,
    onDismiss: () -> Unit,
    artist: String,
    album: String,
    albumArtist: String,
    genre: String,
    year: String,
) {
    // A second launch is refused while a batch started from the same dialog is still running.
    if (applying) return
    scope.launch {
        var changed = 0
        // Tracks are processed one by one, and a failure on one does not stop the rest.
        for (track in repository.getTracksByIds(trackIds.toList())) {
            if (!track.tagWritable) continue
            // Non-blank values are written as typed, untrimmed. For example, an artist of "  "
            // keeps the track's artist, while " Foo" writes " Foo".
            val edit = TagEdit(
                title = track.title,
                artist = artist.ifBlank { track.artist },
                album = album.ifBlank { track.album },
                albumArtist = albumArtist.ifBlank { null } ?: track.albumArtist,
                genre = genre.ifBlank { null } ?: track.genre,
                year = year.trim().toIntOrNull() ?: track.year,
                trackNumber = track.trackNumber,
            )
            // Only successful writes reach the repository and the counter, so failed files keep
            // their stored data unchanged.
            tagEditor.applyEdit(track, edit).onSuccess {
                repository.updateTrack(it)
                changed++
            }
        }
        // The toast and the close run on the main thread once every track has been tried. The
        // count covers successes only, so with 5 selected tracks, 2 unwritable and 1 failing, it
        // shows 2.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "$changed piste(s) mise(s) à jour", Toast.LENGTH_SHORT).show()
            onDismiss()
        }
    }
}
