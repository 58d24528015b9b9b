/*
 * Exposes one playlist's tracks and the whole library as StateFlows, and turns add, remove and
 * reorder requests into repository writes in viewModelScope coroutines. Both flows start as empty
 * lists, are collected only while something subscribes, and stay alive 5 seconds after the last
 * subscriber leaves.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlaylistDetailViewModel(
    context: Context,
    private val playlistId: Long
) : ViewModel() {

    private val repository = MusicRepository.getInstance(context.applicationContext)

    val tracks: StateFlow<List<TrackEntity>> = repository.observePlaylistWithTracks(playlistId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val allTracks: StateFlow<List<TrackEntity>> = repository.observeAllTracks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun addTrack(trackId: Long) = viewModelScope.launch {
        repository.addTrackToPlaylist(playlistId, trackId)
    }

    fun removeTrack(trackId: Long) = viewModelScope.launch {
        repository.removeTrackFromPlaylist(playlistId, trackId)
    }

    fun moveTrack(fromIndex: Int, toIndex: Int) = viewModelScope.launch {
        // Reorders from the last collected list. With ids [a, b, c], moveTrack(0, 2) removes a and
        // inserts it at 2, giving [b, c, a].
        val current = tracks.value.map { it.id }.toMutableList()
        // If tracks has no collector yet, its value is still empty. Then no index matches and
        // nothing is written, as with any index outside the list.
        if (fromIndex in current.indices && toIndex in current.indices) {
            val item = current.removeAt(fromIndex)
            current.add(toIndex, item)
            repository.reorderPlaylist(playlistId, current)
        }
    }
}
