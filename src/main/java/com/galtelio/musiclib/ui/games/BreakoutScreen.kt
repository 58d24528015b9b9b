package com.galtelio.musiclib.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The grid is 6 columns by 5 rows, which gives the 30 bricks that restart fills. BRICK_TOP and
 * BRICK_AREA_H are pixel values, so the brick band keeps one height on every canvas while brick
 * width follows the canvas width.
 */
private const val COLS = 6
private const val ROWS = 5
private const val BRICK_GAP = 6f
private const val BRICK_TOP = 90f
private const val BRICK_AREA_H = 420f
/**
 * Paddle and ball sizes are raw pixels, used both for drawing and for the collision tests in the
 * frame loop.
 */
private const val PADDLE_W = 150f
private const val PADDLE_H = 24f
private const val BALL_R = 11f

/**
 * The colour is picked per row as (index / COLS) % size, so with five rows and five colours each
 * row gets its own colour.
 */
private val brickColors = listOf(
    Color(0xFFE0453F), Color(0xFFF6A13F), Color(0xFFF6A94F),
    Color(0xFF5BE3C3), Color(0xFF8B7CFF)
)

/**
 * All game state lives in remembered Compose state that the frame loop writes and the Canvas
 * reads, so each write in the loop leads to a redraw.
 */
@Composable
fun BreakoutScreen(onBack: () -> Unit) {
    // Canvas size in pixels, written by onSizeChanged; it is zero until the first layout, which is
    // why setup waits on it.
    val canvasW = remember { mutableFloatStateOf(0f) }
    val canvasH = remember { mutableFloatStateOf(0f) }
    // Set once, when the first non-zero size arrives, so later size changes do not reset a running
    // game.
    val initialized = remember { mutableStateOf(false) }

    var paddleX by remember { mutableFloatStateOf(0f) }
    var ballX by remember { mutableFloatStateOf(0f) }
    var ballY by remember { mutableFloatStateOf(0f) }
    var ballVX by remember { mutableFloatStateOf(0f) }
    var ballVY by remember { mutableFloatStateOf(0f) }
    var launched by remember { mutableStateOf(false) }
    var score by remember { mutableIntStateOf(0) }
    var lives by remember { mutableIntStateOf(3) }
    var gameOver by remember { mutableStateOf(false) }
    var won by remember { mutableStateOf(false) }
    // One flag per brick in row-major order, true while the brick still stands; the list is empty
    // until the first restart.
    val bricks = remember { mutableStateListOf<Boolean>() }

    LaunchedEffect(canvasW.floatValue, canvasH.floatValue) {
        // Both sizes must be known, because restart centres the paddle and places the ball from
        // them.
        if (canvasW.floatValue > 0f && canvasH.floatValue > 0f && !initialized.value) {
            initialized.value = true
            restart(bricks, 0, 3, false, false, canvasW.floatValue, canvasH.floatValue, setState = { s, l, g, w -> score = s; lives = l; gameOver = g; won = w }, setPaddle = { paddleX = it }, setBall = { x, y, vx, vy -> ballX = x; ballY = y; ballVX = vx; ballVY = vy }, setLaunched = { launched = it })
        }
    }

    // Boucle physique
    LaunchedEffect(initialized.value) {
        // The loop is keyed on initialized, so it only starts running once setup has flipped that
        // flag to true.
        if (!initialized.value) return@LaunchedEffect
        // The first frame only seeds the timestamp, so the first step has a real delta.
        var last = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // Caps the step at 32 ms: after a 100 ms stall the ball still moves only 0.032 s
            // worth, so it cannot jump far past a brick or the paddle in one step.
            val dt = ((now - last) / 1e9f).coerceAtMost(0.032f)
            last = now
            if (!launched || gameOver || won) {
                // Before launch the ball follows the paddle sideways; its height stays where
                // restart or resetBallOnPaddle put it.
                if (!launched && !gameOver && !won) { ballX = paddleX }
                continue
            }

            // Déplacement balle
            ballX += ballVX * dt
            // Velocities are in pixels per second, so the tap launch at -420 moves the ball about
            // 7 px up per frame at 60 fps.
            ballY += ballVY * dt

            // Murs gauche/droite
            if (ballX - BALL_R < 0) { ballX = BALL_R; ballVX = abs(ballVX) }
            // The ball is clamped back inside and its sign forced rather than flipped, so a ball
            // still touching the wall next frame keeps moving away.
            if (ballX + BALL_R > canvasW.floatValue) { ballX = canvasW.floatValue - BALL_R; ballVX = -abs(ballVX) }

            // Mur haut
            if (ballY - BALL_R < 0) { ballY = BALL_R; ballVY = abs(ballVY) }

            // Raquette
            val paddleTop = canvasH.floatValue - 90f
            // paddleTop is really the paddle's centre line, since drawing subtracts PADDLE_H/2.
            // The falling ball's bottom must lie from the paddle's top edge to one paddle height
            // below its bottom edge: with canvasH 2000, that is between 1898 and 1946.
            if (ballVY > 0 && ballY + BALL_R >= paddleTop - PADDLE_H/2 && ballY + BALL_R <= paddleTop + PADDLE_H/2 + PADDLE_H) {
                // The horizontal test widens the paddle by the ball radius on each side.
                if (abs(ballX - paddleX) < PADDLE_W/2 + BALL_R) {
                    // Sets the ball on top of the paddle so the next frame does not catch it
                    // again.
                    ballY = paddleTop - PADDLE_H/2 - BALL_R
                    // The hit point steers the bounce: -1 at the left end, 0 at the centre, 1 at
                    // the right end.
                    val offset = ((ballX - paddleX) / (PADDLE_W/2)).coerceIn(-1f, 1f)
                    // Speed is raised to at least 380 px/s on each paddle hit.
                    val speed = hypot(ballVX.toDouble(), ballVY.toDouble()).toFloat().coerceAtLeast(380f)
                    ballVX = offset * speed
                    // Vertical speed is max(|speed - |vx||, 220), sent upward. Speed 420 at offset
                    // 0.5 gives vx 210 and vy -220, while a centre hit gives vx 0 and vy -420.
                    ballVY = -abs(speed - abs(ballVX)).coerceAtLeast(220f)
                }
            }

            // Briques
            for (i in bricks.indices) {
                // Broken bricks are skipped, and rectangles are recomputed from the current width
                // on each frame.
                if (!bricks[i]) continue
                val (bpos, bsize) = brickRect(canvasW.floatValue, i)
                val bw = bsize.width; val bh = bsize.height
                val bx = bpos.x; val by = bpos.y
                // Tests the ball's bounding square against the brick rectangle.
                if (ballX + BALL_R > bx && ballX - BALL_R < bx + bw && ballY + BALL_R > by && ballY - BALL_R < by + bh) {
                    bricks[i] = false
                    score += 10
                    // Only the vertical direction is reversed, whichever side was struck.
                    ballVY = -ballVY
                    // A win needs every flag false; from the next frame on, the loop stops moving
                    // the ball.
                    if (bricks.all { !it }) won = true
                    // At most one brick breaks per frame.
                    break
                }
            }

            // Balle perdue
            if (ballY - BALL_R > canvasH.floatValue) {
                // The ball counts as lost only once it is wholly below the canvas.
                lives -= 1
                if (lives <= 0) { gameOver = true }
                else {
                    // With lives left, the ball goes back on the paddle unlaunched, so the loop
                    // tracks the paddle until the next tap.
                    resetBallOnPaddle(paddleX, canvasH.floatValue, { x -> ballX = x }, { y -> ballY = y }, { vx -> ballVX = vx }, { vy -> ballVY = vy }) { launched = it }
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0B0B0D))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Text("←", color = Color.White, style = MaterialTheme.typography.headlineSmall) }
            Text("Casse-brique  —  Score $score  •  Vies $lives", color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
        Box(Modifier.fillMaxSize()) {
            // Dragging moves the paddle by the horizontal delta and keeps its centre half a paddle
            // width from each edge. A tap launches only when idle, straight up at 420 px/s, and
            // the paddle then sets the angle.
            Canvas(
                Modifier
                    .fillMaxSize()
                    .onSizeChanged { s -> canvasW.floatValue = s.width.toFloat(); canvasH.floatValue = s.height.toFloat() }
                    .pointerInput(Unit) { detectDragGestures { change, drag -> change.consume(); paddleX = (paddleX + drag.x).coerceIn(PADDLE_W/2, canvasW.floatValue - PADDLE_W/2) } }
                    .pointerInput(Unit) { detectTapGestures { if (!launched && !gameOver && !won) { launched = true; ballVX = 0f; ballVY = -420f } } }
            ) {
                for (i in bricks.indices) {
                    if (!bricks[i]) continue
                    val (bpos, bsize) = brickRect(canvasW.floatValue, i)
                    val c = brickColors[(i / COLS) % brickColors.size]
                    drawRoundRect(color = c, topLeft = bpos, size = bsize, cornerRadius = CornerRadius(4f, 4f))
                }
                // The paddle is drawn centred on paddleX, 90 px above the bottom, matching
                // paddleTop in the loop.
                drawRoundRect(Color.White, topLeft = Offset(paddleX - PADDLE_W/2, canvasH.floatValue - 90f - PADDLE_H/2), size = Size(PADDLE_W, PADDLE_H), cornerRadius = CornerRadius(8f, 8f))
                drawCircle(Color.White, BALL_R, center = Offset(ballX, ballY))
            }
            if (!launched && !gameOver && !won) Text("Touche l'écran pour lancer", Modifier.align(Alignment.Center), color = Color.White.copy(alpha = 0.7f))
            if (gameOver || won) {
                Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(if (won) "Gagné !" else "Perdu", color = Color.White, style = MaterialTheme.typography.headlineMedium)
                    // Replays with the same values as setup: score 0, three lives, all bricks
                    // back.
                    Button(onClick = { restart(bricks, 0, 3, false, false, canvasW.floatValue, canvasH.floatValue, setState = { s, l, g, w -> score = s; lives = l; gameOver = g; won = w }, setPaddle = { paddleX = it }, setBall = { x, y, vx, vy -> ballX = x; ballY = y; ballVX = vx; ballVY = vy }, setLaunched = { launched = it }) }, Modifier.padding(top = 12.dp)) { Text("Rejouer") }
                }
            }
        }
    }
}

/**
 * Splits the width into six bricks and seven gaps: a 1080 px canvas gives (1080 - 42) / 6 = 173
 * px.
 */
private fun brickWidth(canvasW: Float): Float = (canvasW - (COLS + 1) * BRICK_GAP) / COLS
/**
 * Maps a row-major index to its rectangle. For index 7 on 1080 px: column 1, row 1, height (420 -
 * 36) / 5 = 76.8, so x = 6 + 179 = 185 and y = 90 + 6 + 82.8 = 178.8.
 */
private fun brickRect(canvasW: Float, index: Int): Pair<Offset, Size> {
    val col = index % COLS
    val row = index / COLS
    val bw = brickWidth(canvasW)
    val bh = (BRICK_AREA_H - (ROWS + 1) * BRICK_GAP) / ROWS
    val x = BRICK_GAP + col * (bw + BRICK_GAP)
    val y = BRICK_TOP + BRICK_GAP + row * (bh + BRICK_GAP)
    return Offset(x, y) to Size(bw, bh)
}

private fun resetBallOnPaddle(paddleX: Float, canvasH: Float, setX: (Float) -> Unit, setY: (Float) -> Unit, setVX: (Float) -> Unit, setVY: (Float) -> Unit, setLaunched: (Boolean) -> Unit) {
    setX(paddleX)
    // The ball's centre sits BALL_R above the paddle's centre line.
    setY(canvasH - 90f - BALL_R)
    setVX(0f)
    setVY(0f)
    setLaunched(false)
}

/**
 * Refills the bricks and pushes the starting values through callbacks, so the same reset serves
 * local delegated vars and state holders alike.
 */
private fun restart(
    bricks: SnapshotStateList<Boolean>,
    startScore: Int, startLives: Int, startGameOver: Boolean, startWon: Boolean,
    canvasW: Float, canvasH: Float,
    setState: (Int, Int, Boolean, Boolean) -> Unit,
    setPaddle: (Float) -> Unit,
    setBall: (Float, Float, Float, Float) -> Unit,
    setLaunched: (Boolean) -> Unit,
) {
    // Clearing first keeps exactly ROWS * COLS entries across repeated restarts.
    bricks.clear()
    repeat(ROWS * COLS) { bricks.add(true) }
    setState(startScore, startLives, startGameOver, startWon)
    setPaddle(canvasW / 2)
    setBall(canvasW / 2, canvasH - 90f - BALL_R, 0f, 0f)
    setLaunched(false)
}

/** [restart] for callers that hold the game state in state holders (BreakoutTapLaunchListener). */
internal fun restartBreakout(
    bricks: SnapshotStateList<Boolean>, score: MutableIntState, lives: MutableIntState,
    gameOver: MutableState<Boolean>, won: MutableState<Boolean>, canvasW: MutableFloatState,
    paddleX: MutableFloatState, ballX: MutableFloatState, canvasH: MutableFloatState, ballY: MutableFloatState,
    ballVX: MutableFloatState, ballVY: MutableFloatState, launched: MutableState<Boolean>,
) = restart(
    bricks, 0, 3, false, false, canvasW.floatValue, canvasH.floatValue,
    setState = { s, l, g, w -> score.intValue = s; lives.intValue = l; gameOver.value = g; won.value = w },
    setPaddle = { paddleX.floatValue = it },
    setBall = { x, y, vx, vy -> ballX.floatValue = x; ballY.floatValue = y; ballVX.floatValue = vx; ballVY.floatValue = vy },
    setLaunched = { launched.value = it },
)
