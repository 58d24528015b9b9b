/*
 * Renders a one-row player bar from two PlayerViewModel flows: currentTrack supplies the text,
 * uiState the play or pause icon. A tap on the row opens the full player, while the two icon
 * buttons send playback commands straight to the view model.
 */
package com.galtelio.musiclib.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Bar above the bottom navigation: the current title and artist, play/pause and next. A tap on the
 * bar opens Now Playing. With nothing loaded, play starts the whole library (playPauseOrStart).
 */
@Composable
fun MiniPlayer(
    playerViewModel: PlayerViewModel,
    onOpenPlayer: () -> Unit,
) {
    // Null when nothing is loaded; both text lines below branch on that.
    val track by playerViewModel.currentTrack.collectAsState()
    val uiState by playerViewModel.uiState.collectAsState()
    Surface(tonalElevation = 3.dp) {
        // Taps on the icon buttons are consumed by those buttons, so only the rest of the row
        // calls onOpenPlayer.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenPlayer).padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left by the two buttons, so long titles
            // are ellipsized instead of pushing the buttons out.
            Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                Text(
                    track?.title ?: "Rien en cours de lecture",
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With no track the artist line is left out entirely, so the bar shows a single
                // line.
                track?.let {
                    Text(
                        it.artist,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            IconButton(onClick = { playerViewModel.playPauseOrStart() }) {
                // The icon mirrors isPlaying: Pause while playing, PlayArrow otherwise, including
                // when no track is loaded.
                Icon(if (uiState.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, contentDescription = "Lecture")
            }
            IconButton(onClick = { playerViewModel.next() }) {
                Icon(Icons.Filled.SkipNext, contentDescription = "Suivant")
            }
        }
    }
}
