/*
 * Maps each of the twelve SkinId constants to a SkinSpec. A SkinSpec holds a Material 3 color
 * scheme, an accent color and the optional isFluidSkin and isCrt flags. One private function
 * builds each scheme. GLASS, CHROME and HOLO start from lightColorScheme and the other nine from
 * darkColorScheme. Any role a function leaves out falls back to that baseline's Material default,
 * for example the error colors, and tertiary everywhere except NEON. The scheme functions are
 * plain functions rather than stored values, so every skinSpec call allocates a new ColorScheme.
 * The accent is passed beside the scheme and is never read from it, so editing a scheme color does
 * not move the accent.
 */
package com.galtelio.musiclib.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

// ─── 1. GALTELIO ────────────────────────────────────────────────────────────────
private fun galtelio() = darkColorScheme(
    primary             = Color(0xFFF23D3D),
    onPrimary           = Color(0xFFF5F3EE),
    secondary           = Color(0xFFC22F2F),
    onSecondary         = Color(0xFFF5F3EE),
    background          = Color(0xFF1A1313),
    onBackground        = Color(0xFFF5F3EE),
    surface             = Color(0xFF241D1D),
    onSurface           = Color(0xFFF5F3EE),
    surfaceVariant      = Color(0xFF2E2626),
    onSurfaceVariant    = Color(0xFF8C8984),
    outline             = Color(0xFF4A3E3E)
)

// ─── 2. NÉON CIRCUIT ──────────────────────────────────────────────────────────
private fun neon() = darkColorScheme(
    primary             = Color(0xFF8B7CFF),
    onPrimary           = Color(0xFF0A0714),
    secondary           = Color(0xFF4FD1FF),
    onSecondary         = Color(0xFF07131A),
    tertiary            = Color(0xFFC9C4FF),
    background          = Color(0xFF07060C),
    onBackground        = Color(0xFFF3F1FF),
    surface             = Color(0xFF15121F),
    onSurface           = Color(0xFFE7E4FF),
    surfaceVariant      = Color(0xFF1F1A33),
    onSurfaceVariant    = Color(0xFFA9A4D8),
    outline             = Color(0xFF4A4470)
)

// ─── 3. VERRE BLANC ───────────────────────────────────────────────────────────
private fun glass() = lightColorScheme(
    primary             = Color(0xFF5B6EE8),
    onPrimary           = Color(0xFFFFFFFF),
    secondary           = Color(0xFF8D93A0),
    background          = Color(0xFFE2E6F2),
    onBackground        = Color(0xFF20222C),
    surface             = Color(0xFFEFF1F8),
    onSurface           = Color(0xFF20222C),
    surfaceVariant      = Color(0xFFD9DEEE),
    onSurfaceVariant    = Color(0xFF6A6F82),
    outline             = Color(0xFFBAC0D6)
)

// ─── 4. TERMINAL VERT ─────────────────────────────────────────────────────────
private fun terminal() = darkColorScheme(
    primary             = Color(0xFF39FF88),
    onPrimary           = Color(0xFF04140A),
    secondary           = Color(0xFF1F8F4D),
    background          = Color(0xFF040A04),
    onBackground        = Color(0xFF39FF88),
    surface             = Color(0xFF061006),
    onSurface           = Color(0xFF39FF88),
    surfaceVariant      = Color(0xFF0A140A),
    onSurfaceVariant    = Color(0xFF1F8F4D),
    outline             = Color(0xFF1F8F4D)
)

// ─── 5. VAPOR DUSK ────────────────────────────────────────────────────────────
private fun vapor() = darkColorScheme(
    primary             = Color(0xFFF6A94F),
    onPrimary           = Color(0xFF2B1350),
    secondary           = Color(0xFFE0633F),
    background          = Color(0xFF2B1350),
    onBackground        = Color(0xFFFFF3EA),
    surface             = Color(0xFF3A1B5E),
    onSurface           = Color(0xFFFFF3EA),
    surfaceVariant      = Color(0xFF4A2166),
    onSurfaceVariant    = Color(0xFFFFD9C2),
    outline             = Color(0xFF7A2A6B)
)

// ─── 6. CHROME LIQUIDE ────────────────────────────────────────────────────────
private fun chrome() = lightColorScheme(
    primary             = Color(0xFF43474F),
    onPrimary           = Color(0xFFFFFFFF),
    secondary           = Color(0xFF8D93A0),
    background          = Color(0xFFDFE2E7),
    onBackground        = Color(0xFF1C1F26),
    surface             = Color(0xFFEBEDF0),
    onSurface           = Color(0xFF1C1F26),
    surfaceVariant      = Color(0xFFC7CBD3),
    onSurfaceVariant    = Color(0xFF5A606C),
    outline             = Color(0xFFAEB3BD)
)

// ─── 7. BLACKOUT MONO ─────────────────────────────────────────────────────────
private fun mono() = darkColorScheme(
    primary             = Color(0xFFFFFFFF),
    onPrimary           = Color(0xFF000000),
    secondary           = Color(0xFFBFBFBF),
    background          = Color(0xFF000000),
    onBackground        = Color(0xFFFFFFFF),
    surface             = Color(0xFF0A0A0A),
    onSurface           = Color(0xFFFFFFFF),
    surfaceVariant      = Color(0xFF2A2A2A),
    onSurfaceVariant    = Color(0xFF8A8A8A),
    outline             = Color(0xFF3D3D3D)
)

// ─── 8. HOLO IRIDESCENT ───────────────────────────────────────────────────────
private fun holo() = lightColorScheme(
    primary             = Color(0xFFB07BC9),
    onPrimary           = Color(0xFFFFFFFF),
    secondary           = Color(0xFF9BC4E3),
    background          = Color(0xFFF3ECFF),
    onBackground        = Color(0xFF3A2F52),
    surface             = Color(0xFFFAF6FF),
    onSurface           = Color(0xFF3A2F52),
    surfaceVariant      = Color(0xFFE7DDF7),
    onSurfaceVariant    = Color(0xFF8577A3),
    outline             = Color(0xFFD6C7EE)
)

// ─── 9. CARBON RACING ─────────────────────────────────────────────────────────
private fun carbon() = darkColorScheme(
    primary             = Color(0xFFE0453F),
    onPrimary           = Color(0xFF14100F),
    secondary           = Color(0xFFF2F2F3),
    background          = Color(0xFF0B0B0D),
    onBackground        = Color(0xFFF2F2F3),
    surface             = Color(0xFF141416),
    onSurface           = Color(0xFFF2F2F3),
    surfaceVariant      = Color(0xFF201F22),
    onSurfaceVariant    = Color(0xFFB8B7BA),
    outline             = Color(0xFF3A3A3E)
)

// ─── 10. AURORA ───────────────────────────────────────────────────────────────
private fun aurora() = darkColorScheme(
    primary             = Color(0xFF5BE3C3),
    onPrimary           = Color(0xFF04231C),
    secondary           = Color(0xFF7C8BFF),
    background          = Color(0xFF0A1128),
    onBackground        = Color(0xFFEAFFF8),
    surface             = Color(0xFF122043),
    onSurface           = Color(0xFFEAFFF8),
    surfaceVariant      = Color(0xFF16305A),
    onSurfaceVariant    = Color(0xFF8FB8C9),
    outline             = Color(0xFF2C4A78)
)

// ─── 11. SOLAR FLARE ──────────────────────────────────────────────────────────
private fun solar() = darkColorScheme(
    primary             = Color(0xFFF6A13F),
    onPrimary           = Color(0xFF2A1104),
    secondary           = Color(0xFFE0752F),
    background          = Color(0xFF08070A),
    onBackground        = Color(0xFFFFF2E2),
    surface             = Color(0xFF1C0D05),
    onSurface           = Color(0xFFFFF2E2),
    surfaceVariant      = Color(0xFF2A160A),
    onSurfaceVariant    = Color(0xFFE2A273),
    outline             = Color(0xFF5A2408)
)

// ─── 12. PRISME (secret) ──────────────────────────────────────────────────────
private fun prisme() = darkColorScheme(
    primary             = Color(0xFFFF6FD8),
    onPrimary           = Color(0xFF1A0A16),
    secondary           = Color(0xFF6FE7FF),
    background          = Color(0xFF0C0714),
    onBackground        = Color(0xFFFDF0FF),
    surface             = Color(0xFF1A0F2A),
    onSurface           = Color(0xFFFDF0FF),
    surfaceVariant      = Color(0xFF2A1740),
    onSurfaceVariant    = Color(0xFFE0B8F0),
    outline             = Color(0xFF6B3F8A)
)

/**
 * The when lists every SkinId and has no else branch, so a new SkinId constant stops compilation
 * here until it gets its own branch. Each branch passes its id through unchanged, so the returned
 * spec always carries the SkinId it was asked for. Most branches set only the accent and leave the
 * flags to SkinSpec's defaults. GALTELIO, whose branch sits under the note just below, is also the
 * skin SkinManager falls back to.
 */
fun skinSpec(id: SkinId): SkinSpec = when (id) {
    // Only GALTELIO sets isFluidSkin.
    SkinId.GALTELIO   -> SkinSpec(id, galtelio(),   isFluidSkin = true, accent = Color(0xFFF23D3D))
    // The accent repeats neon()'s secondary rather than its primary. Nine other skins use their
    // primary as the accent: GALTELIO, GLASS, TERMINAL, VAPOR, MONO, CARBON, AURORA, SOLAR and
    // PRISME.
    SkinId.NEON     -> SkinSpec(id, neon(),     accent = Color(0xFF4FD1FF))
    // This is a light-baseline skin, and its accent equals glass()'s primary. The two values are
    // written separately, so changing one in glass() without the other makes them differ.
    SkinId.GLASS    -> SkinSpec(id, glass(),    accent = Color(0xFF5B6EE8))
    // This is the only branch that passes isCrt; every other skin keeps SkinSpec's default for
    // that flag. terminal() also reuses its primary value for onBackground and onSurface.
    SkinId.TERMINAL -> SkinSpec(id, terminal(), isCrt = true, accent = Color(0xFF39FF88))
    // The accent equals vapor()'s primary. vapor() gives background and onPrimary the same value,
    // so text drawn on the primary color matches the page background.
    SkinId.VAPOR    -> SkinSpec(id, vapor(),    accent = Color(0xFFF6A94F))
    // The accent is the same value as chrome()'s onPrimary, not its primary. That value appears
    // nowhere else in the chrome scheme.
    SkinId.CHROME   -> SkinSpec(id, chrome(),   accent = Color(0xFFFFFFFF))
    // The accent equals mono()'s primary, onBackground and onSurface. Accent-colored elements
    // therefore look the same as ordinary text in this skin.
    SkinId.MONO     -> SkinSpec(id, mono(),     accent = Color(0xFFFFFFFF))
    // This is a light-baseline skin whose accent value occurs nowhere in holo(). Editing the
    // scheme's primary leaves the accent unchanged.
    SkinId.HOLO     -> SkinSpec(id, holo(),     accent = Color(0xFFE39BD6))
    // The accent equals carbon()'s primary. carbon()'s secondary is the same value as its
    // onBackground and onSurface.
    SkinId.CARBON   -> SkinSpec(id, carbon(),   accent = Color(0xFFE0453F))
    // The accent equals aurora()'s primary.
    SkinId.AURORA   -> SkinSpec(id, aurora(),   accent = Color(0xFF5BE3C3))
    // The accent equals solar()'s primary. It is a different constant from VAPOR's accent, so the
    // two skins never share one.
    SkinId.SOLAR    -> SkinSpec(id, solar(),    accent = Color(0xFFF6A13F))
    // SkinId.secret is true only for this constant. skinSpec still returns its spec with no check
    // of the unlock flag that SkinManager keeps.
    SkinId.PRISME   -> SkinSpec(id, prisme(),   accent = Color(0xFFFF6FD8))
}
