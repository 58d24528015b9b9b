/*
 * Holds the audio files found on the device, a search text and the set of checked URIs, and turns
 * the first two into a filtered list for the UI. scan() fills the item list through the scanner,
 * which makes filteredItems recompute. The selection functions only replace selectedUris, and
 * selectAllVisible reads the current filtered value.
 */
package com.galtelio.musiclib.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtelio.musiclib.data.importer.DeviceAudioItem
import com.galtelio.musiclib.data.importer.DeviceLibraryScanner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DeviceLibraryViewModel(context: Context) : ViewModel() {
    private val scanner = DeviceLibraryScanner(context.applicationContext)

    private val _items = MutableStateFlow<List<DeviceAudioItem>>(emptyList())
    private val _scanning = MutableStateFlow(false)
    val scanning: StateFlow<Boolean> = _scanning

    val searchQuery = MutableStateFlow("")

    /** URIs cochées dans la bibliothèque de l'appareil */
    val selectedUris = MutableStateFlow<Set<Uri>>(emptySet())

    /**
     * An item matches when the query appears, ignoring case, in its title, artist or album. A
     * blank query such as "  " returns every item. The upstream flows are only collected while
     * something subscribes, and collection stops 5 seconds after the last subscriber leaves.
     */
    val filteredItems: StateFlow<List<DeviceAudioItem>> = combine(_items, searchQuery) { items, query ->
        if (query.isBlank()) items
        else items.filter {
            it.title.contains(query, ignoreCase = true) ||
            it.artist.contains(query, ignoreCase = true) ||
            it.album.contains(query, ignoreCase = true)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun scan() {
        // A call made while a scan is running returns without starting a second scan.
        if (_scanning.value) return
        viewModelScope.launch {
            _scanning.value = true
            _items.value = scanner.scan()
            _scanning.value = false
        }
    }

    fun toggle(uri: Uri) {
        val current = selectedUris.value.toMutableSet()
        // remove returns false when the URI was absent, so each call flips that URI between
        // checked and unchecked.
        if (!current.remove(uri)) current.add(uri)
        selectedUris.value = current
    }

    fun selectAllVisible() {
        // Visible URIs are added to the existing selection, and URIs hidden by the filter stay
        // selected.
        selectedUris.value = selectedUris.value + filteredItems.value.map { it.uri }
    }

    fun clearSelection() {
        selectedUris.value = emptySet()
    }
}
