/*
 * Holds one confetti particle's fixed parameters as an immutable value, with generated equality
 * and copy.
 */
package com.galtelio.musiclib.ui.extras

import androidx.compose.ui.graphics.Color

internal data class ConfettiParticle(
    val x0: Float,
    val color: Color,
    val period: Float,
    val phase: Float,
    val swayFreq: Float,
    val spin: Float,
)
