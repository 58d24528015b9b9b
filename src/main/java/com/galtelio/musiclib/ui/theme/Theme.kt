/*
 * Builds the Material 3 theme for a skin by turning its SkinSpec into a color scheme and one of
 * three typographies, then wrapping the content in MaterialTheme. Each typography override is
 * derived from the default typography, and only its font family changes.
 */
package com.galtelio.musiclib.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.galtelio.musiclib.R

/**
 * Both override builders copy styles from this instance, so sizes, weights and line heights always
 * match the Material 3 defaults.
 */
private val defaultTypography = Typography()

private val CevicheOne = FontFamily(Font(R.font.ceviche_one))

/** Monospace override applied across all text styles. Computed once. */
private val monoTypography: Typography by lazy { monospaceTypography() }

/** Display-font override (Ceviche One on display/headline/large title). Computed once. */
private val galtelioTypography: Typography by lazy { displayTypography() }

private fun TextStyle.mono() = copy(fontFamily = FontFamily.Monospace)

/**
 * Each of the fifteen style slots is set to the same default style, copied with a monospace
 * family.
 */
internal fun monospaceTypography(): Typography = Typography(
    displayLarge = defaultTypography.displayLarge.mono(),
    displayMedium = defaultTypography.displayMedium.mono(),
    displaySmall = defaultTypography.displaySmall.mono(),
    headlineLarge = defaultTypography.headlineLarge.mono(),
    headlineMedium = defaultTypography.headlineMedium.mono(),
    headlineSmall = defaultTypography.headlineSmall.mono(),
    titleLarge = defaultTypography.titleLarge.mono(),
    titleMedium = defaultTypography.titleMedium.mono(),
    titleSmall = defaultTypography.titleSmall.mono(),
    bodyLarge = defaultTypography.bodyLarge.mono(),
    bodyMedium = defaultTypography.bodyMedium.mono(),
    bodySmall = defaultTypography.bodySmall.mono(),
    labelLarge = defaultTypography.labelLarge.mono(),
    labelMedium = defaultTypography.labelMedium.mono(),
    labelSmall = defaultTypography.labelSmall.mono(),
)

/**
 * Only the font family changes, so a Ceviche One style keeps the default size and spacing of the
 * style it came from.
 */
private fun TextStyle.display() = copy(fontFamily = CevicheOne)

/** Typography with Ceviche One on the display, headline and large title styles,
 *  default styles elsewhere. */
internal fun displayTypography(): Typography = Typography(
    displayLarge = defaultTypography.displayLarge.display(),
    displayMedium = defaultTypography.displayMedium.display(),
    displaySmall = defaultTypography.displaySmall.display(),
    headlineLarge = defaultTypography.headlineLarge.display(),
    headlineMedium = defaultTypography.headlineMedium.display(),
    headlineSmall = defaultTypography.headlineSmall.display(),
    titleLarge = defaultTypography.titleLarge.display(),
    titleMedium = defaultTypography.titleMedium,
    titleSmall = defaultTypography.titleSmall,
    bodyLarge = defaultTypography.bodyLarge,
    bodyMedium = defaultTypography.bodyMedium,
    bodySmall = defaultTypography.bodySmall,
    labelLarge = defaultTypography.labelLarge,
    labelMedium = defaultTypography.labelMedium,
    labelSmall = defaultTypography.labelSmall,
)

/**
 * Colors come only from the skin spec, and the content gets no other theme layer from this
 * function.
 */
@Composable
fun MusicLibTheme(
    skinId: SkinId,
    content: @Composable () -> Unit,
) {
    val spec = skinSpec(skinId)
    // The CRT flag is checked first, so a spec with both flags set gets monospace. A spec with
    // neither flag gets the shared default typography, so it needs no extra allocation.
    val typography = when {
        spec.isCrt -> monoTypography
        spec.isFluidSkin -> galtelioTypography
        else -> defaultTypography
    }
    // No dynamic color — every skin supplies its own palette.
    MaterialTheme(
        colorScheme = spec.colorScheme,
        typography = typography,
        content = content,
    )
}
