package com.galtelio.musiclib.ui.navigation

import java.net.URLEncoder

/**
 * Routes de navigation Compose (constantes).
 */
object Routes {
    const val LIBRARY = "library"
    const val PLAYLISTS = "playlists"
    const val NOW_PLAYING = "now_playing"
    const val SETTINGS = "settings"

    /**
     * Numeric ids go into the path as-is, so playlistDetail needs no encoding.
     */
    const val PLAYLIST_DETAIL = "playlist/{playlistId}"
    fun playlistDetail(id: Long) = "playlist/$id"

    /**
     * Names are UTF-8 URL-encoded so a '/' or '?' stays inside one segment: "AC/DC" becomes
     * "album/AC%2FDC". A space becomes "%20", not '+': Navigation hands the argument on decoded with
     * Uri.decode, which leaves a '+' as it is, so the reading side takes it as it arrives.
     */
    const val ALBUM_DETAIL = "album/{albumName}"
    fun albumDetail(name: String): String {
        return "album/${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}"
    }

    const val ARTIST_DETAIL = "artist/{artistName}"
    fun artistDetail(name: String): String {
        return "artist/${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}"
    }

    const val GENRE_DETAIL = "genre/{genreName}"
    fun genreDetail(name: String): String {
        return "genre/${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}"
    }

    const val EDIT_METADATA = "edit/{trackId}"
    fun editMetadata(trackId: Long) = "edit/$trackId"
    const val AUTO_TAG = "auto_tag"
    const val IMPORT_DEVICE = "import_device"

    // Mini-jeu (Pong)
    const val PONG = "pong"

    // Casse-briques
    const val BREAKOUT = "breakout"
}
