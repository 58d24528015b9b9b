package com.galtelio.musiclib.ui.extras

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * Gestes sur la pochette : glisser horizontalement au-delà de 96 dp passe au titre suivant (vers
 * la gauche) ou précédent (vers la droite), [onDrag] reçoit le décalage cumulé pour le retour
 * visuel et [onDragEnd] le relâchement ; un double tap lance [onDoubleTap]. Désactivé, le
 * modificateur ne fait rien.
 */
fun Modifier.albumArtGestures(
    enabled: Boolean,
    onDrag: (Float) -> Unit,
    onSwipeNext: () -> Unit,
    onSwipePrevious: () -> Unit,
    onDragEnd: () -> Unit,
    onDoubleTap: () -> Unit,
): Modifier {
    if (!enabled) return this
    val handle = { input: GestureInput ->
        when (input) {
            GestureInput.LEFT -> onSwipeNext()
            GestureInput.RIGHT -> onSwipePrevious()
            GestureInput.TAP -> onDoubleTap()
            // Vertical moves are not gestures of the art.
            GestureInput.UP, GestureInput.DOWN -> Unit
        }
    }
    return this
        .pointerInput(Unit) { detectTapGestures(onDoubleTap = { handle(GestureInput.TAP) }) }
        .pointerInput(Unit) {
            val threshold = 96.dp.toPx()
            var total = 0f
            detectHorizontalDragGestures(
                onDragStart = { total = 0f },
                onDragEnd = {
                    if (total <= -threshold) handle(GestureInput.LEFT)
                    else if (total >= threshold) handle(GestureInput.RIGHT)
                    onDragEnd()
                },
                onDragCancel = onDragEnd,
            ) { change, dragAmount ->
                change.consume()
                total += dragAmount
                onDrag(total)
            }
        }
}
