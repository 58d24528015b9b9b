package com.galtelio.musiclib.ui.extras

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.testTag
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

private const val CONFETTI_SECONDS = 2.5f

private val confettiColors = listOf(
    Color(0xFFF23D3D), Color(0xFFF6A13F), Color(0xFF5BE3C3), Color(0xFF8B7CFF), Color(0xFFFF6FD8), Color(0xFFFFFFFF)
)

/**
 * Pluie de confettis par-dessus l'écran tant que [active] ; au bout de 2,5 s elle appelle
 * [onFinished]. Elle ne capte aucun toucher.
 */
@Composable
fun ConfettiOverlay(active: Boolean, onFinished: () -> Unit) {
    if (!active) return
    val finished by rememberUpdatedState(onFinished)
    // x0 and phase are fractions (of the width, of one fall), period is the fall time in seconds,
    // swayFreq in Hz and spin in degrees per second.
    val particles = remember {
        List(60) {
            ConfettiParticle(
                x0 = Random.nextFloat(),
                color = confettiColors[Random.nextInt(confettiColors.size)],
                period = 1.2f + Random.nextFloat() * 1.2f,
                phase = Random.nextFloat(),
                swayFreq = 0.5f + Random.nextFloat() * 1.5f,
                spin = Random.nextFloat() * 720f - 360f,
            )
        }
    }
    var elapsed by remember { mutableFloatStateOf(0f) }
    LaunchedEffect(Unit) {
        val start = withFrameNanos { it }
        while (elapsed < CONFETTI_SECONDS) {
            elapsed = (withFrameNanos { it } - start) / 1e9f
        }
        finished()
    }
    Canvas(Modifier.fillMaxSize().testTag("confetti")) {
        particles.forEach { p ->
            // Each piece starts above the top edge (phase delays it) and falls one height per period.
            val y = (elapsed / p.period - p.phase) * (size.height + 40f) - 20f
            val x = p.x0 * size.width + sin((elapsed * p.swayFreq + p.phase) * 2f * PI.toFloat()) * 24f
            rotate(p.spin * elapsed, pivot = Offset(x, y)) {
                drawRect(p.color, topLeft = Offset(x - 6f, y - 3f), size = Size(12f, 6f))
            }
        }
    }
}
