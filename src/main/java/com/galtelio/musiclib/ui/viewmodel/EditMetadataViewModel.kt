/*
 * Loads one track by trackId, applies tag edits and notes to it, and reports save progress through
 * saveState. init creates the covers folder under app files, builds the TagEditor on it and loads
 * the track asynchronously. save does nothing until that load has set track. A successful edit is
 * written to the repository and then published in track. resetSaveState puts saveState back to
 * Idle.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.data.tagging.TagEdit
import com.galtelio.musiclib.data.tagging.TagEditor
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EditMetadataViewModel(context: Context, private val trackId: Long) : ViewModel() {

    private val appContext = context.applicationContext
    private val repository = MusicRepository.getInstance(appContext)
    private val tagEditor: TagEditor

    private val _track = MutableStateFlow<TrackEntity?>(null)
    val track: StateFlow<TrackEntity?> = _track

    private val _saveState = MutableStateFlow<SaveState>(SaveState.Idle)
    val saveState: StateFlow<SaveState> = _saveState

    init {
        val coversDir = File(appContext.filesDir, "covers").also { it.mkdirs() }
        tagEditor = TagEditor(coversDir)
        viewModelScope.launch {
            _track.value = repository.getTrackById(trackId)
        }
    }

    fun save(edit: TagEdit) {
        // The function returns at once if the track has not loaded yet or no track was found.
        val current = _track.value ?: return
        viewModelScope.launch {
            _saveState.value = SaveState.Saving
            // The edit is applied to the track captured before launch, and applyEdit returns a
            // Result.
            val result = tagEditor.applyEdit(current, edit)
            result.fold(
                onSuccess = { updated ->
                    repository.updateTrack(updated)
                    _track.value = updated
                    _saveState.value = SaveState.Success
                },
                onFailure = { e ->
                    _saveState.value = SaveState.Error(e.message ?: "Erreur inconnue")
                }
            )
        }
    }

    fun resetSaveState() { _saveState.value = SaveState.Idle }

    /**
     * The returned Job lets callers wait until the notes are stored.
     */
    fun saveNotes(notes: String): Job = viewModelScope.launch {
        repository.setNotes(trackId, notes)
        // A blank note such as "  " is kept locally as null. If the track has not loaded, it stays
        // null.
        _track.value = _track.value?.copy(notes = notes.ifBlank { null })
    }
}
