package com.galtelio.musiclib.data.repository

/** Champs de tri de la liste des morceaux, dans l'ordre du menu. */
enum class SortOption(val label: String) {
    TITLE("Titre"),
    ARTIST("Artiste"),
    ALBUM("Album"),
    GENRE("Genre"),
    YEAR("Année"),
    DURATION("Durée"),
    DATE_ADDED("Date d'ajout"),
    PLAY_COUNT("Écoutes"),
    RATING("Note"),
}

enum class SortDirection { ASC, DESC }
