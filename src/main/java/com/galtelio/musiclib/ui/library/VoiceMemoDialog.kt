/*
 * Shows a dialog that records a voice memo, lets the user name it and passes the file to the
 * library view model. One memoState value decides which text and buttons appear. The flow is IDLE,
 * then RECORDING and PAUSED back and forth, then RECORDED, then SAVING, and all of it sits behind
 * the microphone permission check. Two LaunchedEffects keyed on that state run a timer and an
 * amplitude poll while recording. A DisposableEffect and the cancel path both discard an
 * unfinished recording.
 */
package com.galtelio.musiclib.ui.library

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.galtelio.musiclib.data.memo.VoiceMemoRecorder
import com.galtelio.musiclib.ui.common.formatDuration
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.sqrt

/**
 * Length of the levels list. Each poll drops one entry and appends one, so the list keeps this
 * many bars.
 */
private const val VISUALIZER_BARS = 24

/** Dialogue d'enregistrement d'un mémo vocal. */
@Composable
fun VoiceMemoDialog(libraryVm: LibraryViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one recorder across recompositions. A new instance on each recomposition
    // would lose the recording in progress.
    val recorder = remember { VoiceMemoRecorder(context) }
    val scope = rememberCoroutineScope()

    // Seeded from the permission granted now, then updated by the launcher result below.
    val hasPermission = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasPermission.value = it
    }

    val memoState = remember { mutableStateOf(MemoState.IDLE) }
    val recordedFile = remember { mutableStateOf<File?>(null) }
    val elapsedMs = remember { mutableStateOf(0L) }
    // The default name is computed once from the current hour and minute, so 14:05 gives "Mémo
    // 14:05". It is used only if the user keeps it.
    val title = remember { mutableStateOf("Mémo ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())}") }

    // Chronomètre tant que l'enregistrement tourne ; reprend là où la pause l'a laissé.
    LaunchedEffect(memoState.value) {
        if (memoState.value == MemoState.RECORDING) {
            // Subtracting the elapsed time lets the timer resume after a pause. If paused at 5000
            // ms, start becomes now minus 5000, so counting continues from 5000.
            val start = System.currentTimeMillis() - elapsedMs.value
            while (memoState.value == MemoState.RECORDING) {
                elapsedMs.value = System.currentTimeMillis() - start
                delay(200)
            }
        }
    }

    // Visualiseur en direct : amplitude du micro sondée ~11×/s tant que l'enregistrement tourne.
    val levels = remember { mutableStateOf(List(VISUALIZER_BARS) { 0f }) }
    LaunchedEffect(memoState.value) {
        // Pausing flattens all bars, so after resuming the bars start again from zero.
        if (memoState.value == MemoState.PAUSED) levels.value = List(VISUALIZER_BARS) { 0f }
        while (memoState.value == MemoState.RECORDING) {
            // Scales the amplitude into 0..1, taking 32767 as full scale, and clamps anything
            // above it to 1. The square root lifts quiet input, so 0.25 becomes 0.5.
            val raw = (recorder.amplitude() / 32767f).coerceIn(0f, 1f)
            // Drops the oldest level and appends the newest, so bars move right to left and the
            // count stays at VISUALIZER_BARS.
            levels.value = levels.value.drop(1) + sqrt(raw)
            delay(90)
        }
    }

    // If the dialog leaves composition while recording or paused, the unfinished recording is
    // cancelled. After Stop, recorder.cancel is no longer called.
    DisposableEffect(Unit) { onDispose { if (memoState.value == MemoState.RECORDING || memoState.value == MemoState.PAUSED) recorder.cancel() } }

    fun cancelAndClose() {
        // Uses the same guard as the dispose handler, then always closes the dialog.
        if (memoState.value == MemoState.RECORDING || memoState.value == MemoState.PAUSED) recorder.cancel()
        onDismiss()
    }

    AlertDialog(
        onDismissRequest = { cancelAndClose() },
        title = { Text("Enregistrer une idée") },
        text = {
            Column {
                // The permission branch comes first, so no recording UI shows without microphone
                // access.
                when {
                    !hasPermission.value -> Text(
                        "Autorise le micro pour enregistrer une idée directement dans ta bibliothèque.",
                    )
                    memoState.value == MemoState.IDLE ->
                        Text("Appuie pour enregistrer une idée — elle sera taguée « Idée » dans ta bibliothèque.")
                    memoState.value == MemoState.RECORDING || memoState.value == MemoState.PAUSED -> Column {
                        val status = if (memoState.value == MemoState.PAUSED) "En pause… " else "Enregistrement… "
                        Text(status + formatDuration(elapsedMs.value), color = MaterialTheme.colorScheme.primary)
                        RecordingVisualizer(levels.value, Modifier.padding(top = 12.dp))
                    }
                    memoState.value == MemoState.RECORDED -> OutlinedTextField(
                        value = title.value,
                        onValueChange = { title.value = it },
                        label = { Text("Nom du mémo") },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    )
                    memoState.value == MemoState.SAVING -> Text("Enregistrement dans la bibliothèque…")
                }
            }
        },
        confirmButton = {
            when {
                !hasPermission.value -> Button(onClick = {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }) { Text("Autoriser le micro") }
                // Clears any earlier file before a new recording starts.
                memoState.value == MemoState.IDLE -> Button(onClick = {
                    recordedFile.value = null
                    recorder.start()
                    memoState.value = MemoState.RECORDING
                }) { Text("● Enregistrer") }
                memoState.value == MemoState.RECORDING || memoState.value == MemoState.PAUSED -> Row {
                    OutlinedButton(
                        onClick = {
                            if (memoState.value == MemoState.PAUSED) {
                                recorder.resume()
                                memoState.value = MemoState.RECORDING
                            } else {
                                recorder.pause()
                                memoState.value = MemoState.PAUSED
                            }
                        },
                        modifier = Modifier.padding(end = 8.dp),
                    ) { Text(if (memoState.value == MemoState.PAUSED) "▶ Reprendre" else "⏸ Pause") }
                    // The file returned by stop is kept for the save step.
                    Button(onClick = {
                        recordedFile.value = recorder.stop()
                        memoState.value = MemoState.RECORDED
                    }) { Text("■ Stop") }
                }
                memoState.value == MemoState.RECORDED -> Button(
                    enabled = title.value.isNotBlank(),
                    onClick = {
                        val file = recordedFile.value ?: return@Button
                        memoState.value = MemoState.SAVING
                        scope.launch {
                            // Any non-null result counts as success. On failure the state goes
                            // back to RECORDED, so the same file and title can be saved again.
                            val ok = libraryVm.registerMemo(file, title.value.trim()) != null
                            if (ok) onDismiss() else memoState.value = MemoState.RECORDED
                        }
                    },
                ) { Text("Enregistrer") }
            }
        },
        dismissButton = { TextButton(onClick = { cancelAndClose() }) { Text("Annuler") } },
    )
}

/** Barres qui défilent de droite à gauche, au rythme de la voix captée par le micro. */
@Composable
private fun RecordingVisualizer(levels: List<Float>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().height(48.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each level gets weight 1, so all bars share the width equally with 3 dp gaps.
        for (level in levels) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height((6 + 42 * level).dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.primary),
            )
        }
    }
}
