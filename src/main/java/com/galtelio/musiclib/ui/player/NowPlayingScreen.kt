/*
 * Renders the now-playing screen for one PlayerViewModel: it collects the view model's current
 * track, UI state, sibling list and queue as Compose state and turns every button, menu pick,
 * gesture or shake into a call on that view model. The screen itself keeps only two menu-open
 * flags, a confetti flag and an animated drag offset. A SkinManager singleton supplies the skin id
 * and an extras flag; with extras on, the cover becomes a circular disc that spins while playing
 * and answers swipes and double taps, with a tonearm, glitch title, fake visualizer, system HUD
 * and shake-to-shuffle added around it. With no current track only the header and an empty message
 * are shown, and ConfettiOverlay is composed last so it draws over the whole screen.
 */
package com.galtelio.musiclib.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import coil.compose.AsyncImage
import com.galtelio.musiclib.ui.common.formatDuration
import com.galtelio.musiclib.ui.extras.ShakeToShuffle
import com.galtelio.musiclib.ui.extras.SystemHud
import com.galtelio.musiclib.ui.extras.SkinBackdrop
import com.galtelio.musiclib.ui.extras.TonearmOverlay
import com.galtelio.musiclib.ui.extras.FakeVisualizer
import com.galtelio.musiclib.ui.extras.GlitchTitle
import com.galtelio.musiclib.ui.extras.rememberVinylRotation
import com.galtelio.musiclib.ui.extras.ConfettiOverlay
import com.galtelio.musiclib.ui.extras.albumArtGestures
import com.galtelio.musiclib.ui.theme.SkinManager
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Speed choices in menu order; labels come from Float.toString, so they read "0.75x", "1.0x",
 * "1.25x", "1.5x" and "2.0x".
 */
private val speeds = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NowPlayingScreen(
    playerVm: PlayerViewModel,
    onBack: () -> Unit,
) {
    // The application context, not the Activity's, is what SkinManager.getInstance receives.
    val context = LocalContext.current.applicationContext
    // remember keeps the same SkinManager across recompositions instead of calling getInstance on
    // each one.
    val skinManager = remember { SkinManager.getInstance(context) }
    // collectAsState makes every emission of skin or extrasEnabled recompose this screen, so
    // toggling extras switches every decorated element at once.
    val skinId by skinManager.skin.collectAsState()
    val extrasEnabled by skinManager.extrasEnabled.collectAsState()

    val current by playerVm.currentTrack.collectAsState()
    val uiState by playerVm.uiState.collectAsState()
    // These flags use remember, not rememberSaveable, so they go back to false whenever the screen
    // leaves composition.
    var speedMenuExpanded by remember { mutableStateOf(false) }
    var sleepMenuExpanded by remember { mutableStateOf(false) }
    // Set by a double tap on the cover and cleared only by ConfettiOverlay's onFinished callback.
    var showConfetti by remember { mutableStateOf(false) }

    // Art drag (swipe) — feedback visuel + géré par albumArtGestures.
    val dragOffset = remember { Animatable(0f) }
    // Scope tied to this composition; each drag event launches a snapTo and the drag end launches
    // animateTo(0f), and a newer call on the Animatable cancels the one still running.
    val dragScope = rememberCoroutineScope()

    // Secoue le téléphone → aléatoire (gag).
    if (extrasEnabled) {
        // The lambda toggles shuffle against the shuffle flag in uiState, the same call the
        // shuffle button makes; ShakeToShuffle only exists while extras are on.
        ShakeToShuffle { playerVm.setShuffle(!uiState.shuffleEnabled) }
    }

    // Layers from back to front: the skin backdrop, the screen content, then the confetti overlay.
    Box(Modifier.fillMaxSize()) {
        SkinBackdrop(skinId)
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title's weight(1f) pushes the optional HUD to the right edge of the header.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                Text("Lecture en cours", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                if (extrasEnabled) {
                    SystemHud()
                }
            }

            // Copied into a local val because a delegated property cannot be smart-cast; after the
            // null check, track is non-null for the rest of the branch.
            val track = current
            if (track == null) {
                // With nothing playing, the rest of the column is replaced by this centred
                // message, so no controls, queue or siblings are shown.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Rien en cours de lecture")
                }
            } else {
                // With extras off, the angle is 0 and rotate leaves the cover upright; the
                // rotation state is dropped when extras are turned off.
                val vinylRotation = if (extrasEnabled) rememberVinylRotation(uiState.isPlaying) else 0f
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // A circle makes the cover look like a record only in extras mode; otherwise
                    // it is a rounded square.
                    val artShape = if (extrasEnabled) CircleShape else RoundedCornerShape(16.dp)
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            // Ahead of the layer and the rotation: the gestures read the pointer in the
                            // screen's frame, whatever the vinyl's angle and the drag offset.
                            .albumArtGestures(
                                enabled = extrasEnabled,
                                onDrag = { dx -> dragScope.launch { dragOffset.snapTo(dx) } },
                                onSwipeNext = { playerVm.next() },
                                onSwipePrevious = { playerVm.previous() },
                                onDragEnd = { dragScope.launch { dragOffset.animateTo(0f) } },
                                onDoubleTap = { showConfetti = true },
                            )
                            .graphicsLayer {
                                // dragOffset is in pixels. Fading and shrinking grow with the
                                // distance in either direction: a 210 px drag gives t = 0.5, alpha
                                // 0.8 and scale 0.96, and any drag of 420 px or more clamps t to
                                // 1, giving alpha 0.6 and scale 0.92.
                                translationX = dragOffset.value
                                val t = (abs(dragOffset.value) / 420f).coerceIn(0f, 1f)
                                alpha = 1f - 0.4f * t
                                scaleX = 1f - 0.08f * t
                                scaleY = 1f - 0.08f * t
                            }
                            .rotate(vinylRotation)
                            .clip(artShape)
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        // coverPath is passed to Coil as the image model; when it is null a
                        // music-note icon fills the disc instead.
                        if (track.coverPath != null) {
                            AsyncImage(
                                model = track.coverPath,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            // aspectRatio(1f) keeps the fallback icon square inside the square
                            // cover box.
                            Icon(
                                imageVector = Icons.Filled.MusicNote,
                                contentDescription = null,
                                modifier = Modifier.aspectRatio(1f),
                            )
                        }
                    }
                    // Le "bras de lecture" suit l'état play/pause.
                    if (extrasEnabled) {
                        // Placed in the outer box, outside the rotated and dragged cover, so the
                        // tonearm stays fixed at the top-right corner.
                        TonearmOverlay(
                            isPlaying = uiState.isPlaying,
                            modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 20.dp),
                        )
                    }
                }

                // Titre — effet glitch (easter egg).
                if (extrasEnabled) {
                    // Same text, style and colour slot as the plain title below, only with the
                    // glitch effect.
                    GlitchTitle(track.title, MaterialTheme.typography.headlineSmall, MaterialTheme.colorScheme.onBackground)
                } else {
                    Text(track.title, style = MaterialTheme.typography.headlineSmall)
                }
                Text(
                    "${track.artist} • ${track.album}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // Morceaux liés au titre courant.
                val siblings by playerVm.siblingTracks.collectAsState()
                // The sibling row is hidden when the list holds at most one track, so a lone
                // current track shows no chips.
                if (siblings.size > 1) {
                    LazyRow(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Keyed by id so chips keep their identity when the list changes; the chip
                        // matching the current track's id is shown selected.
                        items(siblings, key = { it.id }) { sibling ->
                            FilterChip(
                                selected = sibling.id == track.id,
                                onClick = { playerVm.switchToSibling(sibling) },
                                label = { Text(sibling.title) },
                            )
                        }
                    }
                }

                // Slider runs on its default 0..1 range, so position is shown as a fraction: 30
                // 000 ms of 120 000 ms gives 0.25. A duration of zero or less shows 0 instead of
                // dividing by it. Each drag step seeks immediately, e.g. 0.5 of 120 000 ms seeks
                // to 60 000 ms.
                Slider(
                    value = if (uiState.durationMs > 0) uiState.positionMs.toFloat() / uiState.durationMs else 0f,
                    onValueChange = { fraction -> playerVm.seekTo((uiState.durationMs * fraction).toLong()) },
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Elapsed time on the left, total duration on the right, both formatted by
                    // formatDuration.
                    Text(formatDuration(uiState.positionMs), style = MaterialTheme.typography.bodySmall)
                    Text(formatDuration(uiState.durationMs), style = MaterialTheme.typography.bodySmall)
                }

                // Boucle A↔B : marque les deux bornes pour répéter un passage.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A and B only notify the view model; whether a loop is active, and its
                    // bounds, come back through uiState.
                    OutlinedButton(onClick = { playerVm.setLoopPointA() }) { Text("A") }
                    OutlinedButton(onClick = { playerVm.setLoopPointB() }) { Text("B") }
                    // Three cases: an active loop shows its range and a close button; only point A
                    // set shows a hint to mark B; anything else shows nothing after the buttons. A
                    // missing bound in an active loop is displayed as zero.
                    if (uiState.loopEnabled) {
                        Text(
                            text = "Boucle ${formatDuration(uiState.loopPointAMs ?: 0L)} → ${formatDuration(uiState.loopPointBMs ?: 0L)}",
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        IconButton(onClick = { playerVm.clearLoop() }) {
                            Icon(Icons.Filled.Close, contentDescription = "Désactiver")
                        }
                    } else if (uiState.loopPointAMs != null) {
                        Text(
                            text = "Point A : ${formatDuration(uiState.loopPointAMs ?: 0L)} — marque B pour boucler",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // Barres "égaliseur" animées (factices).
                if (extrasEnabled) {
                    // Only the play/pause flag drives these bars; no audio data is passed in.
                    FakeVisualizer(
                        isPlaying = uiState.isPlaying,
                        modifier = Modifier.padding(vertical = 6.dp),
                    )
                }

                // Transport row: shuffle, previous, play/pause, next and repeat, spread evenly.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Bouton aléatoire (toggle) — teinté quand actif
                    IconButton(onClick = { playerVm.setShuffle(!uiState.shuffleEnabled) }) {
                        // Tinted with the primary colour while shuffle is on, muted otherwise.
                        Icon(
                            imageVector = Icons.Filled.Shuffle,
                            contentDescription = "Aléatoire",
                            tint = if (uiState.shuffleEnabled)
                                MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    IconButton(onClick = { playerVm.previous() }) { Icon(Icons.Filled.SkipPrevious, contentDescription = "Précédent") }
                    // One button for both actions; the icon follows isPlaying, while the
                    // description stays the same in both states.
                    IconButton(onClick = { playerVm.togglePlayPause() }) {
                        Icon(
                            if (uiState.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = "Lecture",
                            modifier = Modifier.aspectRatio(1f),
                        )
                    }
                    IconButton(onClick = { playerVm.next() }) { Icon(Icons.Filled.SkipNext, contentDescription = "Suivant") }
                    // Bouton répétition — teinté selon le mode (0 = désactivé, 1 = un seul titre)
                    IconButton(onClick = { playerVm.cycleRepeatMode() }) {
                        // cycleRepeatMode picks the next mode; this icon and tint only reflect
                        // what uiState reports back.
                        Icon(
                            imageVector = when (uiState.repeatMode) {
                                // Only REPEAT_MODE_ONE gets the single-track icon. Every other mode
                                // shows the plain repeat icon, and any mode but OFF is tinted as active.
                                Player.REPEAT_MODE_ONE -> Icons.Filled.RepeatOne
                                else -> Icons.Filled.Repeat
                            },
                            contentDescription = "Répéter",
                            tint = if (uiState.repeatMode != Player.REPEAT_MODE_OFF)
                                MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The whole track object is passed; the icon changes only once currentTrack
                    // emits a track whose isFavorite has changed.
                    IconButton(onClick = { playerVm.toggleFavorite(track) }) {
                        Icon(
                            if (track.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = "Favori",
                            tint = if (track.isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    Box {
                        IconButton(onClick = { speedMenuExpanded = true }) {
                            Icon(Icons.Filled.Speed, contentDescription = "Vitesse")
                        }
                        // Anchored to the enclosing Box so the menu opens at the speed button.
                        DropdownMenu(
                            expanded = speedMenuExpanded,
                            onDismissRequest = { speedMenuExpanded = false },
                        ) {
                            // Choosing a speed sets it and closes the menu in one click.
                            speeds.forEach { speed ->
                                DropdownMenuItem(
                                    text = { Text("${speed}x") },
                                    onClick = {
                                        playerVm.setSpeed(speed)
                                        speedMenuExpanded = false
                                    },
                                )
                            }
                        }
                    }
                    // Shows the speed reported in uiState, not the last menu pick, e.g. "1.5x"
                    // once the view model applies 1.5.
                    Text("${uiState.playbackSpeed}x", style = MaterialTheme.typography.bodySmall)

                    // Minuteur de sommeil
                    Box {
                        // Tinted while a sleep timer is set, i.e. while its end time is not null.
                        IconButton(onClick = { sleepMenuExpanded = true }) {
                            Icon(
                                Icons.Filled.Bedtime,
                                contentDescription = "Minuteur de sommeil",
                                tint = if (uiState.sleepTimerEndsAtMs != null)
                                    MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        DropdownMenu(
                            expanded = sleepMenuExpanded,
                            onDismissRequest = { sleepMenuExpanded = false },
                        ) {
                            // The minute count is passed as an Int; picking a value while a timer
                            // runs still calls setSleepTimer.
                            listOf(10, 20, 30, 45, 60).forEach { minutes ->
                                DropdownMenuItem(
                                    text = { Text("$minutes min") },
                                    onClick = {
                                        playerVm.setSleepTimer(minutes)
                                        sleepMenuExpanded = false
                                    },
                                )
                            }
                            // The cancel entry appears only while a timer is set.
                            if (uiState.sleepTimerEndsAtMs != null) {
                                DropdownMenuItem(
                                    text = { Text("Annuler") },
                                    onClick = {
                                        playerVm.cancelSleepTimer()
                                        sleepMenuExpanded = false
                                    },
                                )
                            }
                        }
                    }
                    // Compte à rebours visible du minuteur (si actif)
                    uiState.sleepTimerEndsAtMs?.let { endsAt ->
                        val minutesLeft = ((endsAt - System.currentTimeMillis()) / 60_000L + 1).coerceAtLeast(0)
                        // minutesLeft adds one minute after integer division, so it rounds up: 90
                        // s left shows 2 min, 30 s shows 1 min. Division truncates toward zero, so
                        // it still shows 1 min until a minute past the end time, then floors at 0.
                        // The clock is read during composition, so the count only changes when the
                        // screen recomposes.
                        Text(
                            text = "$minutesLeft min",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // File d'attente.
                val queue by playerVm.queueTracks.collectAsState()
                // The queue heading and list are shown only while a track is current.
                Text("File d'attente", modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleSmall)
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // Rows have no key, so they are tied to position, and the index passed to
                    // seekToQueueIndex is the row's place in the collected queue. The highlight
                    // compares ids, so a track queued twice is highlighted in both rows.
                    itemsIndexed(queue) { index, queued ->
                        val isCurrent = queued.id == track.id
                        // Numbering starts at 1 for display, while the click passes the zero-based
                        // index to seekToQueueIndex.
                        Text(
                            text = "${index + 1}. ${queued.title}",
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { playerVm.seekToQueueIndex(index) }
                                .padding(vertical = 8.dp),
                            color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }

        // Confettis par-dessus tout.
        ConfettiOverlay(
            active = showConfetti,
            onFinished = { showConfetti = false },
        )
    }
}
