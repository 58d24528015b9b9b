/*
 * Shares all playlists as a StateFlow and forwards create, rename and delete to the repository in
 * viewModelScope coroutines. The flow is empty until the repository emits, and it stays alive 5
 * seconds after the last collector leaves.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galtelio.musiclib.data.db.PlaylistEntity
import com.galtelio.musiclib.data.repository.MusicRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlaylistsViewModel(context: Context) : ViewModel() {

    private val repository = MusicRepository.getInstance(context.applicationContext)

    val playlists: StateFlow<List<PlaylistEntity>> = repository.observeAllPlaylists()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun createPlaylist(name: String) = viewModelScope.launch {
        // Blank names are dropped without feedback. Other names are stored trimmed, so "  Rock "
        // becomes "Rock".
        if (name.isNotBlank()) repository.createPlaylist(name.trim())
    }

    fun renamePlaylist(playlist: PlaylistEntity, newName: String) = viewModelScope.launch {
        if (newName.isNotBlank()) repository.renamePlaylist(playlist, newName.trim())
    }

    fun deletePlaylist(playlist: PlaylistEntity) = viewModelScope.launch {
        repository.deletePlaylist(playlist)
    }
}
