/*
 * Process-wide singleton holding the latest widget playback state, which stays null until
 * something assigns it.
 */
package com.galtelio.musiclib.playback

object WidgetStateHolder {
    var current: WidgetPlaybackState? = null
}
