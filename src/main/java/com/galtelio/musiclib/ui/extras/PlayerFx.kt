/*
 * Decorative Compose effects for a player screen: a vinyl rotation angle advanced by real frame
 * time, a tonearm that swings with play state, random visualizer bars, random HUD figures and a
 * title that scrambles when its text changes. Each piece runs its own coroutine through
 * LaunchedEffect, keyed on isPlaying, text or Unit, and none shares state with another. None reads
 * audio data.
 */
package com.galtelio.musiclib.ui.extras

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.random.Random

/** Continuous rotation in degrees while [isPlaying], driven by real frame deltas. */
@Composable
fun rememberVinylRotation(isPlaying: Boolean): Float {
    // Kept across recompositions, so stopping freezes the disc at its current angle instead of
    // resetting it.
    var angle by remember { mutableStateOf(0f) }
    LaunchedEffect(isPlaying) {
        if (!isPlaying) return@LaunchedEffect
        // The first frame only seeds the timestamp, so the first delta is not measured from zero.
        var last = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            val dtMs = (now - last) / 1_000_000f
            last = now
            // 0.06 degrees per ms is 60 degrees per second, one turn every 6 s; a 16 ms frame adds
            // 0.96 degrees, and the modulo keeps the angle in [0, 360).
            angle = (angle + dtMs * 0.06f) % 360f
        }
    }
    return angle
}

/** A simple tonearm that rotates down when playing and up when stopped. */
@Composable
fun TonearmOverlay(isPlaying: Boolean, modifier: Modifier = Modifier) {
    // 0 degrees rests the arm on the record; -26 lifts it, and animateFloatAsState eases between
    // the two.
    val target = if (isPlaying) 0f else -26f
    val angle by animateFloatAsState(targetValue = target, label = "tonearm")
    Box(
        modifier
            .width(4.dp)
            .height(64.dp)
            .rotate(angle)
            .background(
                MaterialTheme.colorScheme.onSurfaceVariant,
                RoundedCornerShape(2.dp)
            )
    )
}

/** Purely decorative “spectrum analyser” strip. Not tied to audio. */
@Composable
fun FakeVisualizer(isPlaying: Boolean, modifier: Modifier = Modifier, barCount: Int = 24) {
    // Unkeyed remember: a later change to barCount keeps the original number of bars.
    val heights = remember { List(barCount) { mutableStateOf(0.15f) } }

    // Changing isPlaying cancels this loop at its delay; the new run with false skips the loop and
    // drops every bar to the 0.08 resting height.
    LaunchedEffect(isPlaying) {
        // Jittery bar heights evoke an analyser without audio FFT.
        while (isPlaying) {
            // Each tick a bar has a 15% chance of dipping to 0.1, otherwise it takes a random
            // height clamped to at least 0.15.
            heights.forEach { state ->
                state.value = if (Random.nextFloat() < 0.15f) 0.1f else Random.nextFloat().coerceIn(0.15f, 1f)
            }
            delay(140)
        }
        heights.forEach { it.value = 0.08f }
    }

    Row(
        modifier
            .fillMaxWidth()
            .height(40.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        heights.forEach { state ->
            val animated by animateFloatAsState(targetValue = state.value, label = "bar")
            // Top padding trims each bar from above: a value of 0.25 gives 30 dp of padding,
            // leaving a 10 dp bar in the 40 dp row.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .padding(top = (40 * (1f - animated)).dp)
                    .background(
                        MaterialTheme.colorScheme.primary,
                        RoundedCornerShape(2.dp)
                    )
            )
        }
    }
}

/** Fake “system HUD” of latency, buffer and link rate. Pure decoration. */
@Composable
fun SystemHud(modifier: Modifier = Modifier) {
    var lat by remember { mutableStateOf(12) }
    var buf by remember { mutableStateOf(87) }
    var sig by remember { mutableStateOf(320) }

    // Keyed on Unit, so it runs once per composition lifetime; the starting figures show for the
    // first 1.2 s.
    LaunchedEffect(Unit) {
        delay(1200)
        while (true) {
            // Upper bounds are exclusive, so latency ranges from 4 to 27.
            lat = Random.nextInt(4, 28)
            buf = Random.nextInt(70, 100)
            sig = Random.nextInt(180, 420)
            delay(1200)
        }
    }

    Text(
        text = "LAT ${lat}ms   BUF ${buf}%   LINK ${sig}kb/s",
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall
    )
}

private const val GLITCH_CHARS = "!<>-_\\/[]{}—=+*^?#_\$%"

/** Text that “scrambles” briefly whenever its content changes. */
@Composable
fun GlitchTitle(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on text, so a new title replaces the display at once before the effect starts
    // scrambling it.
    var display by remember(text) { mutableStateOf(text) }
    LaunchedEffect(text) {
        val frames = 6
        repeat(frames) { frame ->
            val scrambled = text.map { c ->
                if (c == ' ') ' '
                else if (Random.nextFloat() < (1f - frame.toFloat() / frames)) {
                    GLITCH_CHARS[Random.nextInt(GLITCH_CHARS.length)]
                } else c
            }.joinToString("")
            display = scrambled
            // Six frames of 35 ms give roughly 210 ms of scrambling.
            delay(35)
        }
        // Restores the exact text after the random frames.
        display = text
    }
    Text(text = display, modifier = modifier, color = color, style = style)
}
