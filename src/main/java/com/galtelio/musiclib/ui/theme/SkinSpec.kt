package com.galtelio.musiclib.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/** Bundle defining a single skin. */
data class SkinSpec(
    val id: SkinId,
    val colorScheme: ColorScheme,
    /** When true, all typography uses a monospace family. */
    val isCrt: Boolean = false,
    /** When true, display, headline and large title styles use the Ceviche One display family. */
    val isFluidSkin: Boolean = false,
    val accent: Color,
)
