/*
 * Draws a full-size background for each skin that responds to no input. SkinBackdrop picks one
 * private backdrop composable by SkinId, and each backdrop fills its box with a flat colour, a
 * gradient, or a fill with a canvas layer on top. The radial gradients that need the laid-out size
 * are drawn in drawBehind, so their centres can be set as fractions of width and height. The other
 * gradients use background with fixed or default geometry. ScanlineOverlay, through drawScanlines,
 * and HorizonGrid are the canvas layers, and they keep no state.
 */
package com.galtelio.musiclib.ui.extras

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.galtelio.musiclib.ui.theme.SkinId

// Full-bleed backdrop for the given skin. It only draws and registers no
// pointer input.
@Composable
fun SkinBackdrop(skinId: SkinId, modifier: Modifier = Modifier) {
    // fillMaxSize is added to the caller's modifier, so the chosen backdrop, which also fills its
    // parent, covers the whole given area.
    Box(modifier = modifier.fillMaxSize()) {
        when (skinId) {
            SkinId.GALTELIO -> GaltelioBackdrop()
            SkinId.NEON -> NeonBackdrop()
            SkinId.GLASS -> GlassBackdrop()
            SkinId.TERMINAL -> TerminalBackdrop()
            SkinId.VAPOR -> VaporBackdrop()
            SkinId.CHROME -> ChromeBackdrop()
            SkinId.MONO -> MonoBackdrop()
            SkinId.HOLO -> HoloBackdrop()
            SkinId.CARBON -> CarbonBackdrop()
            SkinId.AURORA -> AuroraBackdrop()
            SkinId.SOLAR -> SolarBackdrop()
            SkinId.PRISME -> PrismeBackdrop()
            // Other skins draw no backdrop.
            else -> Unit
        }
    }
}

@Composable
private fun GaltelioBackdrop() {
    // drawBehind exposes size, so the glow sits at half the width and 35% of the height. The
    // radius stays a fixed 1500 px on every screen, and past it the default clamp tile mode
    // spreads the last colour to the corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind { drawRect(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF241D1D),
                        Color(0xFF1A1313),
                        Color(0xFF120D0D),
                    ),
                    center = Offset(size.width * 0.5f, size.height * 0.35f),
                    radius = 1500f,
                ),
            ) },
    )
}

@Composable
private fun NeonBackdrop() {
    // Offset.Zero puts the purple glow in the top-left corner, and the near-black colours fill the
    // rest past 1600 px.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF1C1030),
                        Color(0xFF07060C),
                        Color(0xFF04030A),
                    ),
                    center = Offset.Zero,
                    radius = 1600f,
                ),
            ),
    )
}

@Composable
private fun GlassBackdrop() {
    // linearGradient has no start or end here, so it runs diagonally from the top-left to the
    // bottom-right of the drawn area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFEEF0F6),
                        Color(0xFFE2E6F2),
                        Color(0xFFD9DEEE),
                    ),
                ),
            ),
    )
}

@Composable
private fun TerminalBackdrop() {
    // The scanlines use the defaults of 4 px spacing and 0.06 alpha over the dark green fill.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF040A04))) {
        ScanlineOverlay(tint = Color(0xFF39FF88))
    }
}

@Composable
private fun VaporBackdrop() {
    // Purple -> magenta -> orange sky with a faint perspective grid below the horizon.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0.0f to Color(0xFF2B1350),
                    0.42f to Color(0xFF7A2A6B),
                    0.75f to Color(0xFFE0633F),
                    1.0f to Color(0xFFF6A94F),
                ),
            ),
    ) {
        // HorizonGrid is a child of the Box, so it draws over the gradient background.
        HorizonGrid()
    }
}

@Composable
private fun ChromeBackdrop() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFE6E8EC),
                        Color(0xFFAEB3BD),
                        Color(0xFFDFE2E7),
                        Color(0xFF9AA0AB),
                    ),
                ),
            ),
    )
}

@Composable
private fun MonoBackdrop() {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF000000)))
}

@Composable
private fun HoloBackdrop() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFF3ECFF),
                        Color(0xFFE3F6F2),
                        Color(0xFFFFEEF7),
                        Color(0xFFEEF1FF),
                    ),
                ),
            ),
    )
}

@Composable
private fun CarbonBackdrop() {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0B0D))) {
        // These lines are sparser and fainter than the defaults: 6 px apart at 0.05 alpha.
        ScanlineOverlay(tint = Color(0xFFE0453F), alpha = 0.05f, spacingPx = 6f)
    }
}

@Composable
private fun AuroraBackdrop() {
    // The centre lies on the top edge at 20% of the width, so the teal light falls in from above
    // and left.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind { drawRect(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF123A3A),
                        Color(0xFF0A1128),
                        Color(0xFF060A1C),
                    ),
                    center = Offset(size.width * 0.2f, 0f),
                    radius = 1800f,
                ),
            ) },
    )
}

@Composable
private fun SolarBackdrop() {
    // The glow is centred near the top-right corner, at 85% of the width and 5% of the height.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind { drawRect(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF5A2408),
                        Color(0xFF1C0D05),
                        Color(0xFF08070A),
                    ),
                    center = Offset(size.width * 0.85f, size.height * 0.05f),
                    radius = 1400f,
                ),
            ) },
    )
}

@Composable
private fun PrismeBackdrop() {
    // sweepGradient rotates around the middle of the area by default. The first and last colours
    // match, so there is no hard seam where the sweep starts and ends.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.sweepGradient(
                    colors = listOf(
                        Color(0xFF0C0714),
                        Color(0xFFFF6FD8),
                        Color(0xFF6FE7FF),
                        Color(0xFF0C0714),
                    ),
                ),
            ),
    )
}

@Composable
fun ScanlineOverlay(
    modifier: Modifier = Modifier,
    tint: Color = Color.White,
    alpha: Float = 0.06f,
    spacingPx: Float = 4f,
) {
    // copy replaces the tint's own alpha, so only the alpha parameter sets how see-through the
    // lines are.
    Canvas(modifier = modifier.fillMaxSize()) { drawScanlines(tint.copy(alpha = alpha), spacingPx) }
}

/**
 * Draws 1 px full-width lines from y = 0 downward, one every spacing pixels, while y is below the
 * height. For example, a height of 10 with a spacing of 4 gives lines at 0, 4 and 8.
 */
private fun DrawScope.drawScanlines(color: Color, spacing: Float) {
    var y = 0f
    while (y < size.height) {
        drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        y += spacing
    }
}

@Composable
private fun HorizonGrid() {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // The horizon is at 62% of the height, so a height of 1000 puts it at y = 620.
        val horizonY = size.height * 0.62f
        val cx = size.width / 2f
        val lineColor = Color.White.copy(alpha = 0.22f)
        // Perspective verticals converging to the horizon centre.
        var x = -size.width
        while (x < size.width * 2) {
            drawLine(lineColor, Offset(cx, horizonY), Offset(x, size.height), strokeWidth = 1.4f)
            x += size.width / 9f
        }
        // Horizontal lines compressing toward the horizon.
        var y = horizonY
        var i = 1
        while (y < size.height) {
            drawLine(lineColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
            // Offsets grow with the square of i: 6, 24, 54, 96 px below the horizon. The gaps
            // widen downward, so the lines crowd near the horizon, and the loop ends once y
            // reaches the height.
            y = horizonY + i * i * 6f
            i++
        }
    }
}
