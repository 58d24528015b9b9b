package com.galtelio.musiclib.ui.theme

/**
 * Identifiants des 12 skins disponibles.
 */
enum class SkinId(val label: String) {
    /**
     * SkinManager persists the constant names, so renaming one resets a saved choice to GALTELIO.
     */
    GALTELIO("Galtelio"),
    NEON("Néon Circuit"),
    GLASS("Verre Blanc"),
    TERMINAL("Terminal Vert"),
    VAPOR("Vapor Dusk"),
    CHROME("Chrome Liquide"),
    MONO("Blackout Mono"),
    HOLO("Holo Iridescent"),
    CARBON("Carbon Racing"),
    AURORA("Aurora"),
    SOLAR("Solar Flare"),
    PRISME("Prisme");

    /**
     * Only PRISME is secret, and SkinManager tracks whether it has been unlocked.
     */
    val secret: Boolean get() = this == PRISME
}
