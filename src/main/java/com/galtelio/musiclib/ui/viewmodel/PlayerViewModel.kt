/*
 * Exposes the player singleton's state to the UI and forwards playback commands to it, while
 * deriving the current track, the ordered queue and version siblings by joining the controller's
 * track ids with the repository's library flow. The init block connects the controller, counts a
 * play each time the current track id changes, and turns an achievements milestone into a one-off
 * skin-unlock message merged into funEvents. Favorite and rating changes are written through the
 * repository in viewModelScope.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtelio.musiclib.data.achievements.AchievementsManager
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.playback.PlayerController
import com.galtelio.musiclib.playback.PlayerUiState
import com.galtelio.musiclib.ui.theme.SkinManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlayerViewModel(context: Context) : ViewModel() {
    /**
     * The singletons below all receive the application context, never the passed-in context
     * itself.
     */
    private val appContext = context.applicationContext
    private val repository = MusicRepository.getInstance(appContext)
    private val achievements = AchievementsManager.getInstance(appContext)
    private val skinManager = SkinManager.getInstance(appContext)
    val controller = PlayerController.getInstance(appContext)

    /**
     * With no replay, a message emitted while nobody collects funEvents is lost; the one-slot
     * buffer lets emit return without waiting for a slow collector.
     */
    private val _prismeUnlockedEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /** Merged stream: achievement events and the Prisme skin unlock message. */
    val funEvents: Flow<String> = merge(achievements.events, _prismeUnlockedEvents)


    val uiState: StateFlow<PlayerUiState> = controller.uiState

    /**
     * Null when nothing is loaded or the current id is absent from the library; upstream stays
     * active for five seconds after the last subscriber leaves.
     */
    val currentTrack: StateFlow<TrackEntity?> = combine(
        controller.uiState, repository.observeAllTracks()
    ) { ui, tracks -> tracks.find { it.id == ui.currentTrackId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val queueTracks: StateFlow<List<TrackEntity>> = combine(
        controller.uiState, repository.observeAllTracks()
    ) { ui, tracks ->
        // Build a map once and preserve exact queue order (ui.queueIds is the truth)
        val byId = tracks.associateBy { it.id }
        // Ids missing from the library are dropped and repeated ids repeat the track: queueIds [3,
        // 1, 9] with only 1 and 3 stored gives [track 3, track 1].
        ui.queueIds.mapNotNull { byId[it] }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Tracks sharing the current track's version group — exposed so the user can switch between them. */
    val siblingTracks: StateFlow<List<TrackEntity>> = combine(
        currentTrack, repository.observeAllTracks()
    ) { ct, all ->
        val gid = ct?.versionGroupId ?: return@combine emptyList()
        // The result includes the current track itself.
        all.filter { it.versionGroupId == gid }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        controller.connect()
        // Assigning the callback replaces any handler set earlier on the shared manager; the
        // message is emitted only when unlockPrisme() returns true.
        achievements.onMilestone = { total ->
            if (total >= 100 && skinManager.unlockPrisme()) {
                viewModelScope.launch {
                    _prismeUnlockedEvents.emit("🔓 Skin secret « Prisme » débloqué — choisis-le dans les réglages")
                }
            }
        }
        // Auto-track plays when the current track changes.
        viewModelScope.launch {
            // distinctUntilChanged makes position or state updates leave the count alone, so ids
            // 5, 5, null, 5 register two plays of track 5.
            controller.uiState
                .map { it.currentTrackId }
                .distinctUntilChanged()
                .collect { id ->
                    if (id != null) {
                        repository.registerPlay(id)
                        achievements.registerPlay()
                    }
                }
        }
    }

    fun playQueue(tracks: List<TrackEntity>, startIndex: Int) = controller.playQueue(tracks, startIndex)
    fun playNext(track: TrackEntity) = controller.playNext(track)
    fun addToQueueEnd(track: TrackEntity) = controller.addToQueueEnd(track)
    fun togglePlayPause() = controller.togglePlayPause()
    /**
     * - If a track is already loaded → toggle play/pause.
     * - Otherwise → start playback of the entire library sorted A→Z by title, from the first track.
     */
    fun playPauseOrStart() {
        val ui = uiState.value
        // The early return keeps the library from being loaded when a track is already present.
        if (ui.currentTrackId != null) { controller.togglePlayPause(); return }
        viewModelScope.launch {
            // first() reads a single library snapshot, sorted case-insensitively by title.
            val first = repository.observeAllTracks().first().sortedBy { it.title.lowercase() }
            if (first.isNotEmpty()) controller.playQueue(first, 0)
        }
    }
    fun next() = controller.next()
    fun previous() = controller.previous()
    fun seekTo(ms: Long) = controller.seekTo(ms)
    fun seekToQueueIndex(index: Int) = controller.seekToQueueIndex(index)

    fun setShuffle(enabled: Boolean) = controller.setShuffle(enabled)
    fun cycleRepeatMode() = controller.cycleRepeatMode()

    fun setSpeed(speed: Float) = controller.setSpeed(speed)
    fun switchToSibling(track: TrackEntity) = controller.switchToSiblingPreservingPosition(track)

    fun setLoopPointA() = controller.setLoopPointA()
    fun setLoopPointB() = controller.setLoopPointB()
    fun clearLoop() = controller.clearLoop()
    fun setSleepTimer(minutes: Int) = controller.setSleepTimer(minutes)
    fun cancelSleepTimer() = controller.cancelSleepTimer()

    /**
     * The new value is the negation of the passed entity's isFavorite; the returned Job lets
     * callers wait for the write.
     */
    fun toggleFavorite(track: TrackEntity): Job = viewModelScope.launch {
        repository.toggleFavorite(track.id, !track.isFavorite)
    }

    /**
     * The rating is passed to the repository unchanged.
     */
    fun setRating(track: TrackEntity, rating: Int): Job = viewModelScope.launch {
        repository.setRating(track.id, rating)
    }
}
