/*
 * Compose screen for editing one track: it loads the track from the view model, copies its tag
 * fields into local form state once, and sends edits back to vm.save as a TagEdit. Track and save
 * status arrive as StateFlows collected into Compose state, and a Success status triggers a toast
 * and onBack. Cover bytes come from the system content picker and are read fully into memory.
 * Notes are saved separately through vm.saveNotes, and a version dialog is opened from here;
 * neither depends on tagWritable, whereas the save and cover buttons do.
 */
package com.galtelio.musiclib.ui.edit

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import com.galtelio.musiclib.data.tagging.TagEdit
import com.galtelio.musiclib.ui.common.VersionManagerDialog
import com.galtelio.musiclib.ui.viewmodel.EditMetadataViewModel
import com.galtelio.musiclib.ui.viewmodel.SaveState

/**
 * onBack runs both from the back arrow and automatically after a successful save.
 */
@Composable
fun EditMetadataScreen(
    vm: EditMetadataViewModel,
    onBack: () -> Unit,
) {
    val track by vm.track.collectAsState()
    val saveState by vm.saveState.collectAsState()
    val context = LocalContext.current

    // États de formulaire (saveable pour survivre à une rotation d'écran)
    var title by rememberSaveable { mutableStateOf("") }
    var artist by rememberSaveable { mutableStateOf("") }
    var album by rememberSaveable { mutableStateOf("") }
    var albumArtist by rememberSaveable { mutableStateOf("") }
    var genre by rememberSaveable { mutableStateOf("") }
    var year by rememberSaveable { mutableStateOf("") }
    var trackNumber by rememberSaveable { mutableStateOf("") }
    // Held with remember, not rememberSaveable, so a picked cover is dropped on a configuration
    // change while the text fields survive.
    var newCoverBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Saved with the fields so that, after a rotation or a later track emission, the prefill does
    // not overwrite what the user has typed.
    var initialized by rememberSaveable { mutableStateOf(false) }
    var notes by rememberSaveable { mutableStateOf("") }
    var showVersionManager by remember { mutableStateOf(false) }

    // Pré-remplit le formulaire une seule fois quand le track est chargé
    LaunchedEffect(track) {
        // The effect restarts on every new track value; while the track is null it does nothing
        // and the form stays empty.
        val t = track ?: return@LaunchedEffect
        if (!initialized) {
            title = t.title
            artist = t.artist
            album = t.album
            albumArtist = t.albumArtist.orEmpty()
            genre = t.genre.orEmpty()
            // A null year becomes an empty field, and 1998 becomes "1998"; the text is parsed back
            // with toIntOrNull at save time.
            year = t.year?.toString().orEmpty()
            trackNumber = t.trackNumber?.toString().orEmpty()
            notes = t.notes.orEmpty()
            initialized = true
        }
    }

    // Keyed on saveState, so this runs once per distinct state value; only Success reacts, by
    // showing a toast and leaving the screen.
    LaunchedEffect(saveState) {
        if (saveState is SaveState.Success) {
            Toast.makeText(context, "Modifications enregistrées", Toast.LENGTH_SHORT).show()
            onBack()
        }
    }

    // Sélecteur d'image pour la pochette
    val coverPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            // A cancelled picker gives a null uri and keeps any earlier selection, but a null
            // stream sets newCoverBytes back to null.
            newCoverBytes = context.contentResolver.openInputStream(uri)?.use { stream ->
                stream.readBytes()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Retour")
            }
            Text("Modifier les informations", style = MaterialTheme.typography.titleMedium)
        }

        // Returning from the Column lambda stops everything below the header while the track
        // loads; the dialog check after the Column still runs.
        val currentTrack = track ?: run {
            Text("Chargement…", modifier = Modifier.padding(16.dp))
            return@Column
        }

        // The text fields stay editable for non-writable files, but the cover and save buttons
        // below are disabled.
        if (!currentTrack.tagWritable) {
            Text(
                "L'écriture des tags n'est disponible que pour les fichiers MP3. " +
                    "Ce fichier (${currentTrack.mimeType}) sera affiché en lecture seule ici, " +
                    "sans modification possible du fichier source.",
                modifier = Modifier.padding(vertical = 8.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }

        OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Titre") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = artist, onValueChange = { artist = it }, label = { Text("Interprète") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = album, onValueChange = { album = it }, label = { Text("Album") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = albumArtist, onValueChange = { albumArtist = it }, label = { Text("Interprète d'album") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = genre, onValueChange = { genre = it }, label = { Text("Genre") }, modifier = Modifier.fillMaxWidth())
        // Free text: "abc", "" or " 2001" with a space all become a null year through toIntOrNull.
        OutlinedTextField(value = year, onValueChange = { year = it }, label = { Text("Année") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = trackNumber, onValueChange = { trackNumber = it }, label = { Text("Numéro de piste") }, modifier = Modifier.fillMaxWidth())

        OutlinedButton(
            onClick = { coverPicker.launch("image/*") },
            modifier = Modifier.padding(top = 8.dp),
            enabled = currentTrack.tagWritable,
        ) {
            Text(if (newCoverBytes != null) "Nouvelle pochette sélectionnée" else "Changer la pochette")
        }

        // Disabling the button during Saving keeps a second tap from starting a parallel save.
        val saveEnabled = currentTrack.tagWritable && saveState !is SaveState.Saving
        // Title, artist and album are sent as typed, even when blank, while blank album artist and
        // genre are sent as null.
        Button(
            onClick = {
                vm.save(
                    TagEdit(
                        title = title,
                        artist = artist,
                        album = album,
                        albumArtist = albumArtist.takeIf { it.isNotBlank() },
                        genre = genre.takeIf { it.isNotBlank() },
                        year = year.toIntOrNull(),
                        trackNumber = trackNumber.toIntOrNull(),
                        newCoverBytes = newCoverBytes,
                    ),
                )
            },
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            enabled = saveEnabled,
        ) {
            Text(if (saveState is SaveState.Saving) "Enregistrement…" else "Enregistrer")
        }

        // The subject is bound to a local val so the Error branch can smart-cast it and read
        // message.
        when (val state = saveState) {
            is SaveState.Success -> Text(
                "Enregistré.",
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.primary,
            )
            is SaveState.Error -> Text(
                state.message,
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.error,
            )
            else -> Unit
        }

        // Notes libres, stockées indépendamment du fichier audio
        Text(
            "Notes personnelles",
            modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            "Accords, paroles en cours, remarques… — indépendant du fichier, marche sur tous les formats.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Notes are not part of TagEdit; they reach the view model only through the button below,
        // whatever the file format.
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            minLines = 3,
        )
        OutlinedButton(
            onClick = { vm.saveNotes(notes) },
            modifier = Modifier.padding(top = 8.dp),
        ) {
            Text("Enregistrer les notes")
        }

        Text(
            "Versions",
            modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        // The take label is shown only when the track belongs to a version group, and a null label
        // falls back to "sans nom".
        Text(
            if (currentTrack.versionGroupId != null) {
                "Prise : " + (currentTrack.versionLabel ?: "sans nom")
            } else {
                "Pas encore lié à d'autres prises de ce morceau."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        OutlinedButton(
            onClick = { showVersionManager = true },
            modifier = Modifier.padding(top = 8.dp),
        ) {
            Text("Gérer les versions")
        }
    }

    if (showVersionManager) {
        // Copied into a local val because a delegated state property cannot be smart-cast after
        // the null check.
        val current = track
        if (current != null) {
            // The dialog draws outside the Column, so it does not depend on the loading early
            // return; its dismiss callback clears the flag, which is also lost on rotation since
            // it uses remember.
            VersionManagerDialog(current) { showVersionManager = false }
        }
    }
}
