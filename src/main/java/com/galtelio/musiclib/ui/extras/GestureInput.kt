/*
 * Enumerates five distinct inputs: four directions plus a tap.
 */
package com.galtelio.musiclib.ui.extras

internal enum class GestureInput { UP, DOWN, LEFT, RIGHT, TAP }
