/*
 * Moves the paddle horizontally to follow a drag pointer, clamped so it stays inside the canvas.
 * It reads the shared canvas width and writes the shared paddle X state. The drag offset argument
 * is ignored, so the pointer's absolute x sets the position.
 */
package com.galtelio.musiclib.ui.games

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class BreakoutPaddleDragListener(
    private val canvasW: MutableFloatState,
    private val paddleX: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        offset: Offset,
    ) {
        // Updates only when a positive width is known; with width 0 the range would be 75..-75.
        // Example: width 800 maps pointer x 20 to 75 and x 790 to 725.
        if (canvasW.floatValue > 0f) {
            // Keep the paddle's half width inside the canvas
            paddleX.floatValue =
                change.position.x.coerceIn(
                    75F,
                    canvasW.floatValue - 75F,
                )
        }
    }
}
