/*
 * Renders the music library screen, a Compose Scaffold whose search bar, sort controls and four
 * tabs (tracks, albums, artists, genres) read their data from LibraryViewModel state flows, while
 * PlayerViewModel supplies the current track to the track list. User actions either call the view
 * model (import, search, sort, selection), navigate through the NavController, or set remembered
 * local flags that open dialogs drawn after the Scaffold. Import outcomes come back through the
 * importResult flow, are shown once as a snackbar and are then cleared. Selection mode, held in
 * the view model, swaps the search row for a batch-action header and hides the floating buttons.
 */
package com.galtelio.musiclib.ui.library

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.importer.ImportResult
import com.galtelio.musiclib.data.repository.AlbumSummary
import com.galtelio.musiclib.data.repository.ArtistSummary
import com.galtelio.musiclib.data.repository.GenreSummary
import com.galtelio.musiclib.ui.common.AddToPlaylistDialog
import com.galtelio.musiclib.ui.common.BatchEditDialog
import com.galtelio.musiclib.ui.common.SortSearchBar
import com.galtelio.musiclib.ui.common.VersionManagerDialog
import com.galtelio.musiclib.ui.navigation.Routes
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Tab labels, in the order of the indices handled by the when block in LibraryScreen: 0 tracks, 1
 * albums, 2 artists, 3 genres. Reordering this list without changing that block would show the
 * wrong content under each label.
 */
private val tabTitles = listOf("Titres", "Albums", "Artistes", "Genres")

/**
 * Screen entry point, which holds only UI-local state. Search, sort, import and selection state
 * live in libraryVm and are collected here, so they persist as long as the view model does.
 */
@Composable
fun LibraryScreen(
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    navController: NavController
) {
    // Plain remember, not rememberSaveable, so the chosen tab goes back to 0 (tracks) when the
    // composition is recreated, for example on rotation.
    var selectedTab by remember { mutableIntStateOf(0) }
    val query by libraryVm.searchQuery.collectAsState()
    val sort by libraryVm.sortOption.collectAsState()
    val direction by libraryVm.sortDirection.collectAsState()
    val importing by libraryVm.importing.collectAsState()
    val importResult by libraryVm.importResult.collectAsState()
    val selectionMode by libraryVm.selectionMode.collectAsState()
    val selectedIds by libraryVm.selectedIds.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Each nullable holder doubles as the open flag of its dialog: a non-null value shows the
    // dialog for that track id or entity, and setting it back to null closes it.
    var trackForPlaylist by remember { mutableStateOf<Long?>(null) }
    var trackForVersions by remember { mutableStateOf<TrackEntity?>(null) }
    var showBatchEdit by remember { mutableStateOf(false) }
    var showBatchAddToPlaylist by remember { mutableStateOf(false) }
    var showVoiceMemo by remember { mutableStateOf(false) }

    // OpenMultipleDocuments hands back a list of content Uris. A cancelled picker delivers an
    // empty list, which is still forwarded to importUris.
    val pickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        libraryVm.importUris(uris)
    }

    // Keyed on importResult, so the effect restarts whenever a new result arrives. Clearing it to
    // null restarts the effect once more, and let then skips the block.
    LaunchedEffect(importResult) {
        importResult?.let { result: ImportResult ->
            snackbarHostState.showSnackbar(
                "Importé : ${result.imported} · Ignoré : ${result.skipped} · Échecs : ${result.failed.size}"
            )
            // showSnackbar suspends until the snackbar is dismissed or times out, so the result is
            // cleared only after it has been seen. A result of imported 12, skipped 3 and two
            // failures reads "Importé : 12 · Ignoré : 3 · Échecs : 2".
            libraryVm.clearImportResult()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (!selectionMode) Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                SmallFloatingActionButton(
                    onClick = { showVoiceMemo = true },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) { Icon(
                    Icons.Filled.Mic,
                    contentDescription = "Dictaphone") }
                SmallFloatingActionButton(
                    onClick = { navController.navigateUp() },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) { Icon(
                    Icons.Filled.ArrowBack,
                    contentDescription = "Retour") }
                FloatingActionButton(
                    onClick = { pickerLauncher.launch(arrayOf("*/*")) },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) { Icon(
                    Icons.Filled.Add,
                    contentDescription = "Ajouter des fichiers") }
            }
        }
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // In selection mode the search and sort row is replaced by a header that acts on
            // libraryVm.selectedIds. With three tracks selected, the header reads "3
            // sélectionné(s)".
            if (selectionMode) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { libraryVm.clearSelection() }) { Icon(Icons.Default.Close, null) }
                    Text("${selectedIds.size} sélectionné(s)", modifier = Modifier.weight(1f))
                    TextButton(onClick = { showBatchAddToPlaylist = true }) { Text("Playlist") }
                    TextButton(onClick = { showBatchEdit = true }) { Text("Éditer") }
                }
            } else Row(verticalAlignment = Alignment.CenterVertically) {
                // The query is written straight into the view model's searchQuery flow, and
                // sorting goes through setSort, so the track and summary lists that the view model
                // exposes are the ones that reflect them.
                SortSearchBar(
                    query = query,
                    onQueryChange = { libraryVm.searchQuery.value = it },
                    sortOption = sort,
                    sortDirection = direction,
                    onSortSelected = libraryVm::setSort,
                    modifier = Modifier.weight(1f)
                )
                // These two routes are literal strings, unlike the detail routes built through
                // Routes, so they must match the names registered in the navigation graph.
                IconButton(onClick = { navController.navigate("import_device") }) { Icon(Icons.Filled.PhoneAndroid, "Importer depuis l'appareil") }
                IconButton(onClick = { navController.navigate("auto_tag") }) { Icon(Icons.Filled.AutoFixHigh, "Auto-tag") }
            }

            TabRow(selectedTabIndex = selectedTab) {
                tabTitles.forEachIndexed { index, title ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(title) })
                }
            }

            // A plain status line shown while the view model reports an import in progress. The
            // tabs stay usable underneath it.
            if (importing) {
                Text(
                    text = "Import en cours…",
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }

            // Edit uses the literal "edit/$id" route, while the album, artist and genre names are
            // passed through the Routes helpers to build their detail routes.
            when (selectedTab) {
                0 -> SongsTab(libraryVm, playerVm, onEdit = { id -> navController.navigate("edit/$id") }, onAddToPlaylist = { trackForPlaylist = it }, onManageVersions = { trackForVersions = it })
                1 -> AlbumsTab(libraryVm, onAlbumClick = { name -> navController.navigate(Routes.albumDetail(name)) })
                2 -> ArtistsTab(libraryVm, onArtistClick = { name -> navController.navigate(Routes.artistDetail(name)) })
                3 -> GenresTab(libraryVm, onGenreClick = { name -> navController.navigate(Routes.genreDetail(name)) })
            }
        }
    }

    // Dialogs are composed after the Scaffold, and only while their state is set. Single-track
    // dialogs simply reset their own holder when dismissed.
    trackForPlaylist?.let { id -> AddToPlaylistDialog(trackId = id, onDismiss = { trackForPlaylist = null }) }
    trackForVersions?.let { t -> VersionManagerDialog(track = t, onDismiss = { trackForVersions = null }) }
    // Both batch dialogs receive the current selectedIds and end selection mode on dismiss, which
    // also brings the floating buttons and the search row back.
    if (showBatchEdit) BatchEditDialog(selectedIds, onDismiss = { showBatchEdit = false; libraryVm.clearSelection() })
    if (showBatchAddToPlaylist) AddToPlaylistDialog(selectedIds, onDismiss = { showBatchAddToPlaylist = false; libraryVm.clearSelection() })
    if (showVoiceMemo) VoiceMemoDialog(libraryVm, onDismiss = { showVoiceMemo = false })
}

/**
 * Track list tab. Its state is collected without the by delegate, so the State holders themselves,
 * and not snapshots of them, can be handed to TrackItemContent along with both view models and the
 * callbacks.
 */
@Composable
private fun SongsTab(
    libraryVm: LibraryViewModel,
    playerVm: PlayerViewModel,
    onEdit: (Long) -> Unit,
    onAddToPlaylist: (Long) -> Unit,
    onManageVersions: (TrackEntity) -> Unit
) {
    val tracks = libraryVm.visibleTracks.collectAsState()
    val currentTrack = playerVm.currentTrack.collectAsState()
    val selectionMode = libraryVm.selectionMode.collectAsState()
    val selectedIds = libraryVm.selectedIds.collectAsState()

    // The bottom content padding leaves 180dp of scroll room after the last row, space that the
    // stacked floating buttons at the bottom end otherwise cover.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 180.dp)) {
        // Uses the count-based items overload. Keys come from each track's id, so the track ids in
        // the list must be unique.
        items(
            tracks.value.size,
            key = ItemKeyAt({ it.id }, tracks.value),
            contentType = ContentTypeAt(DefaultContentType, tracks.value),
            itemContent = TrackItemContent(
                tracks.value, onAddToPlaylist, onEdit, onManageVersions,
                currentTrack, selectionMode, selectedIds, libraryVm, playerVm, tracks
            )
        )
    }
}

/**
 * Album tab, one clickable row per AlbumSummary. A click passes the album name to the caller,
 * which navigates to its detail route.
 */
@Composable
private fun AlbumsTab(libraryVm: LibraryViewModel, onAlbumClick: (String) -> Unit) {
    val albums by libraryVm.albums.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 180.dp)) {
        // Rows are keyed by name, and Compose rejects duplicate keys in one lazy list, so album
        // names in this list must be distinct. The same rule holds for the artist and genre tabs.
        items(albums, key = { it.name }) { album ->
            AlbumItem(album, onClick = { onAlbumClick(album.name) })
        }
    }
}

@Composable
private fun ArtistsTab(libraryVm: LibraryViewModel, onArtistClick: (String) -> Unit) {
    val artists by libraryVm.artists.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 180.dp)) {
        items(artists, key = { it.name }) { artist ->
            ArtistItem(artist, onClick = { onArtistClick(artist.name) })
        }
    }
}

@Composable
private fun GenresTab(libraryVm: LibraryViewModel, onGenreClick: (String) -> Unit) {
    val genres by libraryVm.genres.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 180.dp)) {
        items(genres, key = { it.name }) { genre ->
            GenreItem(genre, onClick = { onGenreClick(genre.name) })
        }
    }
}

/**
 * Shows the album name with its artist and track count beneath it, for example "Artist • 10
 * titre(s)". The whole row is clickable.
 */
@Composable
private fun AlbumItem(album: AlbumSummary, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(album.name) },
        supportingContent = { Text("${album.artist} • ${album.trackCount} titre(s)") },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * Artist rows show the album count and the track count, for example "2 album(s) • 15 titre(s)".
 */
@Composable
private fun ArtistItem(artist: ArtistSummary, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(artist.name) },
        supportingContent = { Text("${artist.albumCount} album(s) • ${artist.trackCount} titre(s)") },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * Genre rows show only the track count under the genre name. The click behaves as it does for
 * albums and artists.
 */
@Composable
private fun GenreItem(genre: GenreSummary, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(genre.name) },
        supportingContent = { Text("${genre.trackCount} titre(s)") },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
