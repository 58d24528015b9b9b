/*
 * Finds library tracks whose artist or album still holds an unknown placeholder, infers tags from
 * their file names, and lets the user confirm which to write back. On creation, a coroutine loads
 * the candidate list once and then clears the loading flag. toggle flips one candidate's checkbox.
 * applyChecked writes the checked edits through TagEditor and saves each successful result in the
 * repository.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galtelio.musiclib.data.importer.FilenameTagParser
import com.galtelio.musiclib.data.importer.originalFileName
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.data.tagging.TagEdit
import com.galtelio.musiclib.data.tagging.TagEditor

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Propose de renseigner les tags manquants (« Artiste inconnu » / « Album inconnu ») des fichiers
 * d'origine modifiables, déduits depuis le nom du fichier. L'utilisateur
 * choisit, avant application, quels morceaux modifier.
 */
class AutoTagViewModel(context: Context) : ViewModel() {

    private val appContext = context.applicationContext
    private val repository = MusicRepository.getInstance(appContext)
    /**
     * The covers directory is created at construction if it is missing, before any edit can need
     * it.
     */
    private val tagEditor = TagEditor(File(appContext.filesDir, "covers").apply { mkdirs() })

    private val _candidates = MutableStateFlow<List<AutoTagCandidate>>(emptyList())
    val candidates: StateFlow<List<AutoTagCandidate>> = _candidates

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    private val _applying = MutableStateFlow(false)
    val applying: StateFlow<Boolean> = _applying

    init {
        viewModelScope.launch {
            // first() takes a single snapshot, so library changes made later do not refresh the
            // candidate list.
            val all = repository.observeAllTracks().first()
            // Only writable tracks whose artist or album equals these exact placeholder strings
            // qualify, and every candidate starts checked.
            _candidates.value = all
                .filter { it.tagWritable && (it.artist == "Artiste inconnu" || it.album == "Album inconnu") }
                .map { track ->
                    val parsed = FilenameTagParser.parse(track.originalFileName())
                    AutoTagCandidate(track, parsed, apply = true)
                }
                // On ne garde que les fichiers pour lesquels on déduit quelque chose d'exploitable.
                .filter { it.parsed.artist != null || it.parsed.trackNumber != null }
            _loading.value = false
        }
    }

    fun toggle(trackId: Long) {
        _candidates.value = _candidates.value.map {
            // Replacing the whole list makes the StateFlow emit. An unknown trackId leaves every
            // entry unchanged.
            if (it.track.id == trackId) it.copy(apply = !it.apply) else it
        }
    }

    /** Applique la proposition aux morceaux cochés ; [onDone] reçoit le nombre modifié. */
    fun applyChecked(onDone: (Int) -> Unit) {
        viewModelScope.launch {
            _applying.value = true
            var changed = 0
            for (candidate in _candidates.value) {
                if (!candidate.apply) continue
                val track = candidate.track
                val parsed = candidate.parsed
                // The title always comes from the parsed name. Artist and track number fall back
                // to the stored values, and all other fields are kept. For example, parsed artist
                // null with trackNumber 3 keeps the artist and sets track 3.
                val edit = TagEdit(
                    title = parsed.title,
                    artist = parsed.artist ?: track.artist,
                    album = track.album,
                    albumArtist = track.albumArtist,
                    genre = track.genre,
                    year = track.year,
                    trackNumber = parsed.trackNumber ?: track.trackNumber
                )
                val result = tagEditor.applyEdit(track, edit)
                // Failed writes are skipped silently and not counted.
                if (result.isSuccess) {
                    repository.updateTrack(result.getOrThrow())
                    changed++
                }
            }
            _applying.value = false
            // onDone is called only after the applying flag is cleared.
            onDone(changed)
        }
    }
}
