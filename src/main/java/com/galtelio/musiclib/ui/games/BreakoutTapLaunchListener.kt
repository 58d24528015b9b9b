/*
 * Handles a tap on the Breakout board, with the outcome depending on the shared game state. Before
 * launch, while the game has neither been lost nor won, a tap sets the ball moving. After a loss
 * or a win, a tap hands every held state to restartBreakout. During play, a tap does nothing. The
 * tap position is ignored.
 */
package com.galtelio.musiclib.ui.games

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

internal class BreakoutTapLaunchListener(
    private val launched: MutableState<Boolean>,
    private val gameOver: MutableState<Boolean>,
    private val won: MutableState<Boolean>,
    private val ballVX: MutableFloatState,
    private val ballVY: MutableFloatState,
    private val bricks: SnapshotStateList<Boolean>,
    private val score: MutableIntState,
    private val lives: MutableIntState,
    private val canvasW: MutableFloatState,
    private val paddleX: MutableFloatState,
    private val ballX: MutableFloatState,
    private val canvasH: MutableFloatState,
    private val ballY: MutableFloatState,
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        when {
            // This branch is reached only when the ball is not launched and neither end flag is
            // set, so a finished game never relaunches from here.
            !launched.value && !gameOver.value && !won.value -> {
                launched.value = true
                ballVX.floatValue = 0F
                // Zero X and negative Y velocity send the ball straight up in Compose canvas
                // coordinates, where y grows downward.
                ballVY.floatValue = -480F
            }

            // The launched flag does not matter here: any ended game restarts, and restartBreakout
            // receives all thirteen states this listener holds.
            gameOver.value || won.value -> {
                restartBreakout(
                    bricks,
                    score,
                    lives,
                    gameOver,
                    won,
                    canvasW,
                    paddleX,
                    ballX,
                    canvasH,
                    ballY,
                    ballVX,
                    ballVY,
                    launched,
                )
            }
        }
    }
}
