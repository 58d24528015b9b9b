/*
 * Shows a full-screen boot splash: a randomly picked photo under a dark gradient scrim, with
 * terminal-style lines revealed one by one. A remembered counter rises from 0 to the number of
 * lines, one step every 140 ms, inside a launched effect. Each recomposition draws that many lines
 * from the top of the list. The text colour and a glow shadow change only when the Galtelio skin
 * is passed; any other skin, or null, gets the theme's primary colour and no shadow.
 */
package com.galtelio.musiclib.ui.extras

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtelio.musiclib.R
import com.galtelio.musiclib.ui.theme.SkinId
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Lines appear in this order, and the reveal loop runs once per entry, so adding a line adds one
 * more 140 ms step.
 */
private val BOOT_LINES = listOf(
    "> freeplayer.core --init",
    "> mounting bibliothèque locale... OK",
    "> chargement moteur de lecture... OK",
    "> skin détecté, application du thème... OK",
    "> prêt.",
)

private val BOOT_PHOTOS = listOf(R.drawable.boot_photo_1, R.drawable.boot_photo_2, R.drawable.boot_photo_3)

// Custom Galtelio colors — used only when the Galtelio skin is active.
private val VERMILLION = Color(0xFFFF5A1F)
private val EMBER_RED = Color(0xFFF33D3D)

@Composable
fun BootScreen(
    skinId: SkinId? = null,
    modifier: Modifier = Modifier,
) {
    // Count of lines currently shown. It starts at 0, so only the photo and scrim are visible
    // until the first delay ends.
    var visibleLines by remember { mutableStateOf(0) }
    // remember keeps the same photo across recompositions; a new one is drawn only when the screen
    // enters composition again. With three photos, nextInt(3) yields an index from 0 to 2.
    val photo = remember { BOOT_PHOTOS[Random.nextInt(BOOT_PHOTOS.size)] }

    val textColor = if (skinId == SkinId.GALTELIO) VERMILLION else MaterialTheme.colorScheme.primary
    // A zero offset with a large blur centres the shadow under the glyphs, so it reads as a glow
    // rather than a drop shadow.
    val textStyle = if (skinId == SkinId.GALTELIO) {
        TextStyle(
            fontFamily = FontFamily.Monospace,
            fontSize = 13.sp,
            shadow = Shadow(
                color = EMBER_RED,
                offset = Offset.Zero,
                blurRadius = 28f,
            ),
        )
    } else {
        TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)
    }

    // Keyed on Unit, so it runs once per entry into composition and is cancelled if the screen
    // leaves, freezing the count. Five lines finish after 5 × 140 = 700 ms.
    LaunchedEffect(Unit) {
        BOOT_LINES.indices.forEach { i ->
            delay(140)
            visibleLines = i + 1
        }
    }
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painter = painterResource(photo),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Readability scrim so the terminal text stays legible over any photo.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xCC000000),
                            Color(0x99000000),
                            Color(0xE6000000),
                        ),
                    ),
                ),
        )
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
            Column(modifier = Modifier.padding(24.dp)) {
                // take never goes past the list size; for example, visibleLines = 3 shows the
                // first three lines.
                BOOT_LINES.take(visibleLines).forEach { line ->
                    Text(
                        text = line,
                        color = textColor,
                        style = textStyle,
                    )
                }
            }
        }
    }
}
