/*
 * Runs a one-player Pong game on a Compose canvas: the player drags the bottom paddle, and a
 * speed-limited computer paddle at the top follows the ball. All game state sits in remembered
 * Compose state shared by two effects, the touch handler and the drawing code. The canvas size
 * arrives through onSizeChanged; the first effect then centres the paddles, serves the ball and
 * sets started. Setting started launches the second effect, a per-frame loop that moves the ball,
 * bounces it, steers the top paddle, checks paddle hits and scores misses. Each state write causes
 * a redraw.
 */
package com.galtelio.musiclib.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Pixel sizes shared by the physics and the drawing, so a hit region matches what is drawn.
 */
private const val BALL_R = 12f
private const val PADDLE_W = 140f
private const val PADDLE_H = 24f

@Composable
fun PongScreen(onBack: () -> Unit) {
    // Canvas size in pixels. It stays 0 until first layout, and the setup effect waits for a
    // positive size.
    var w by remember { mutableFloatStateOf(0f) }
    var h by remember { mutableFloatStateOf(0f) }

    var ballX by remember { mutableFloatStateOf(0f) }
    var ballY by remember { mutableFloatStateOf(0f) }
    var ballVX by remember { mutableFloatStateOf(0f) }
    var ballVY by remember { mutableFloatStateOf(0f) }

    var playerX by remember { mutableFloatStateOf(0f) }
    var aiX by remember { mutableFloatStateOf(0f) }

    var playerScore by remember { mutableIntStateOf(0) }
    var aiScore by remember { mutableIntStateOf(0) }
    var started by remember { mutableStateOf(false) }

    // The effect reruns when the size changes, but the started check makes setup happen only once.
    LaunchedEffect(w, h) {
        if (w <= 0 || h <= 0 || started) return@LaunchedEffect
        playerX = w / 2f
        aiX = w / 2f
        fun reset(towardPlayer: Boolean) {
            ballX = w / 2f; ballY = h / 2f
            // The serve angle a lies in [-0.3, 0.3) radians, and the speed is 460 px/s. For
            // example, a = 0.3 gives vx ≈ 136 and vy ≈ 440, which moves the ball toward the
            // player.
            val a = (Random.nextFloat() * 0.6f - 0.3f)
            val s = 460f
            ballVX = sin(a) * s
            ballVY = (if (towardPlayer) 1f else -1f) * s * cos(a)
        }
        reset(true)
        started = true
    }

    LaunchedEffect(started) {
        if (!started) return@LaunchedEffect
        // The first frame time only seeds last, so the first step measures a real frame gap.
        var last = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // The step is capped at 32 ms, so a 100 ms stall moves the ball as if only 32 ms had
            // passed, and it cannot skip past a paddle.
            val dt = ((now - last) / 1_000_000_000f).coerceAtMost(0.032f)
            last = now

            ballX += ballVX * dt
            ballY += ballVY * dt

            // Each wall forces the sign of vx rather than flipping it, so a ball still overlapping
            // a wall on the next frame cannot turn back into it.
            if (ballX - BALL_R < 0f) { ballX = BALL_R; ballVX = abs(ballVX) }
            if (ballX + BALL_R > w) { ballX = w - BALL_R; ballVX = -abs(ballVX) }

            // IA suit la balle, limitée à une vitesse max
            val aiSpeed = 320f
            val target = ballX
            val maxMove = aiSpeed * dt
            // The top paddle moves at most 320·dt per frame, which is 5.12 px at dt = 0.016. This
            // lets fast balls beat it.
            aiX += (target - aiX).coerceIn(-maxMove, maxMove)
            aiX = aiX.coerceIn(PADDLE_W / 2f, w - PADDLE_W / 2f)

            val py = h - 60f
            // A hit only counts while the ball moves down, so the same contact is not counted
            // again after the bounce.
            if (ballVY > 0 && ballY + BALL_R >= py - BALL_R && ballY + BALL_R <= py + BALL_R + PADDLE_H &&
                abs(ballX - playerX) < PADDLE_W / 2 + BALL_R
            ) {
                // The ball is pushed above the contact band, out of the overlap.
                ballY = py - BALL_R - BALL_R
                // The hit offset, scaled to [-1, 1], sets vx. A ball 35 px right of centre gives
                // 0.5 and vx = 210. Each return is 4% faster vertically.
                val off = ((ballX - playerX) / (PADDLE_W / 2)).coerceIn(-1f, 1f)
                ballVX = off * 420f
                ballVY = -abs(ballVY) * 1.04f
            }

            val ay = 60f
            // This mirrors the bottom-paddle test for the top paddle at y = 60, counting only
            // upward-moving balls.
            if (ballVY < 0 && ballY - BALL_R <= ay + BALL_R && ballY - BALL_R >= ay - BALL_R - PADDLE_H &&
                abs(ballX - aiX) < PADDLE_W / 2 + BALL_R
            ) {
                ballY = ay + BALL_R + BALL_R
                val off = ((ballX - aiX) / (PADDLE_W / 2)).coerceIn(-1f, 1f)
                ballVX = off * 420f
                ballVY = abs(ballVY) * 1.04f
            }

            // A ball fully past an edge scores for the other side and is served from the centre
            // toward the side that just conceded.
            if (ballY - BALL_R > h) {
                aiScore++
                ballX = w / 2f; ballY = h / 2f
                val a = (Random.nextFloat() * 0.6f - 0.3f)
                val s = 460f
                ballVX = sin(a) * s; ballVY = s * cos(a)
            } else if (ballY + BALL_R < 0f) {
                playerScore++
                ballX = w / 2f; ballY = h / 2f
                val a = (Random.nextFloat() * 0.6f - 0.3f)
                val s = 460f
                ballVX = sin(a) * s; ballVY = -s * cos(a)
            }
        }
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0B0B0D))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null, tint = Color.White) }
            Text("Pong  —  Toi $playerScore : $aiScore IA", color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
        Canvas(
            Modifier
                .fillMaxSize()
                .onSizeChanged { w = it.width.toFloat(); h = it.height.toFloat() }
                .pointerInput(Unit) {
                    // The finger's x becomes the paddle centre, kept within bounds so the whole
                    // paddle stays on screen. Drags before layout are ignored.
                    detectDragGestures { change, _ ->
                        if (w > 0) playerX = change.position.x.coerceIn(
                            PADDLE_W / 2, w - PADDLE_W / 2
                        )
                    }
                }
        ) {
            // ligne centrale
            drawLine(
                Color.White.copy(alpha = 0.15f),
                Offset(0f, size.height / 2), Offset(size.width, size.height / 2),
                strokeWidth = 3f
            )
            // raquette joueur (bas)
            drawRoundRect(
                Color.White,
                Offset(playerX - PADDLE_W / 2, h - 60f - PADDLE_H / 2),
                Size(PADDLE_W, PADDLE_H), cornerRadius = CornerRadius(8f)
            )
            // raquette IA (haut)
            drawRoundRect(
                Color(0xFFE0453F),
                Offset(aiX - PADDLE_W / 2, 60f - PADDLE_H / 2),
                Size(PADDLE_W, PADDLE_H), cornerRadius = CornerRadius(8f)
            )
            // The ball is drawn from the same state the loop updates, so it redraws every frame.
            drawCircle(Color.White, radius = BALL_R, center = Offset(ballX, ballY))
        }
    }
}
