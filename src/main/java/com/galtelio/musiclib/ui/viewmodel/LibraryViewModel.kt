/*
 * Holds the music library screen state. The repository's track stream is shared as a StateFlow and
 * combined with the search query and sort settings to produce the visible list and the album,
 * artist and genre groupings. Selection is a set of track ids, and selection mode is derived from
 * whether that set is non-empty. Imports go through the importer, which publishes a busy flag and
 * the last result until that result is cleared. Track edits are launched in viewModelScope and
 * return their Job, so callers can wait on them.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.importer.ImportResult
import com.galtelio.musiclib.data.importer.TrackImporter
import com.galtelio.musiclib.data.repository.AlbumSummary
import com.galtelio.musiclib.data.repository.ArtistSummary
import com.galtelio.musiclib.data.repository.GenreSummary
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.data.repository.SortDirection
import com.galtelio.musiclib.data.repository.SortOption
import com.galtelio.musiclib.data.repository.groupByAlbum
import com.galtelio.musiclib.data.repository.groupByArtist
import com.galtelio.musiclib.data.repository.groupByGenre
import com.galtelio.musiclib.data.repository.searchFilter
import com.galtelio.musiclib.data.repository.sortedBy
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Only the application context is kept, so the ViewModel never holds the passed-in context itself.
 */
class LibraryViewModel(context: Context) : ViewModel() {

    private val appContext = context.applicationContext
    private val repository = MusicRepository.getInstance(appContext)
    private val importer = TrackImporter(appContext, repository)

    // ---- поиск и сортировка ----
    val searchQuery = MutableStateFlow("")
    val sortOption = MutableStateFlow(SortOption.TITLE)
    val sortDirection = MutableStateFlow(SortDirection.ASC)

    /**
     * With WhileSubscribed(5000), the repository stream stays collected for five seconds after the
     * last subscriber leaves. A quick resubscribe therefore reuses the current list. Until the
     * first emission the value is an empty list.
     */
    val allTracks: StateFlow<List<TrackEntity>> = repository.observeAllTracks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Поиск фильтрует; сортировка — по выбранному полю и направлению.
    val visibleTracks: StateFlow<List<TrackEntity>> = combine(allTracks, searchQuery, sortOption, sortDirection) { tracks, query, option, dir ->
        tracks.searchFilter(query).sortedBy(option, dir)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The album, artist and genre groupings follow the search query but ignore the sort option and
     * direction. Each one is regrouped whenever the tracks or the query change.
     */
    val albums: StateFlow<List<AlbumSummary>> = combine(allTracks, searchQuery) { tracks, query -> tracks.searchFilter(query).groupByAlbum() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val artists: StateFlow<List<ArtistSummary>> = combine(allTracks, searchQuery) { tracks, query -> tracks.searchFilter(query).groupByArtist() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val genres: StateFlow<List<GenreSummary>> = combine(allTracks, searchQuery) { tracks, query -> tracks.searchFilter(query).groupByGenre() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ---- режим выбора ----
    val selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Selection mode is on exactly when at least one id is selected, so removing the last id with
     * toggleSelection ends it.
     */
    val selectionMode: StateFlow<Boolean> = selectedIds.map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun startSelection(id: Long) {
        // Replaces any earlier selection with this single id.
        selectedIds.value = setOf(id)
    }

    fun toggleSelection(id: Long) {
        val current = selectedIds.value.toMutableSet()
        // remove returns false when the id was absent, so one call either removes or adds it. The
        // copy is then assigned back as a new set so that the StateFlow emits.
        if (!current.remove(id)) current.add(id)
        selectedIds.value = current
    }

    fun clearSelection() {
        selectedIds.value = emptySet()
    }

    private val _importResult = MutableStateFlow<ImportResult?>(null)
    val importResult: StateFlow<ImportResult?> = _importResult

    private val _importing = MutableStateFlow(false)
    val importing: StateFlow<Boolean> = _importing

    fun importUris(uris: List<Uri>) {
        // An empty list returns early, leaving both the busy flag and the previous result
        // untouched.
        if (uris.isEmpty()) return
        viewModelScope.launch {
            _importing.value = true
            // The new result replaces the previous one and stays until clearImportResult sets it
            // back to null.
            _importResult.value = importer.importUris(uris)
            _importing.value = false
        }
    }

    /** Импорт одного файла по URI, возвращаем созданную сущность. */
    suspend fun importSingleAndGet(uri: Uri): TrackEntity? = importer.importSingle(uri)

    /** Регистрирует записанный файл как трек. */
    suspend fun registerMemo(file: File, title: String): TrackEntity? =
        importer.registerRecording(file, title)

    fun clearImportResult() {
        _importResult.value = null
    }

    /** Задаёт поле сортировки; повторное нажатие на то же поле меняет направление. */
    fun setSort(option: SortOption) {
        // For example, from TITLE ascending, setSort(TITLE) gives descending and a second call
        // gives ascending again. Choosing a different option switches to it and resets the
        // direction to ascending.
        if (sortOption.value == option) {
            sortDirection.value = if (sortDirection.value == SortDirection.ASC) SortDirection.DESC else SortDirection.ASC
        } else {
            sortOption.value = option
            sortDirection.value = SortDirection.ASC
        }
    }

    fun toggleFavorite(track: TrackEntity): Job = viewModelScope.launch {
        // The new value is the inverse of isFavorite on the entity passed in, so it depends on how
        // current that entity is.
        repository.toggleFavorite(track.id, !track.isFavorite)
    }

    fun setRating(track: TrackEntity, rating: Int): Job = viewModelScope.launch {
        repository.setRating(track.id, rating)
    }

    fun deleteTrack(track: TrackEntity): Job = viewModelScope.launch {
        repository.deleteTrack(track)
    }
}
