/*
 * Supplies the composable body for a playlist detail destination: it reads the playlist id from
 * the back-stack arguments, looks up its name in the shared playlists flow, and renders
 * PlaylistDetailScreen with a detail view model tied to that id.
 */
package com.galtelio.musiclib.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.common.GenericViewModelFactory
import com.galtelio.musiclib.ui.playlist.PlaylistDetailScreen
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel

internal class PlaylistDetailContent(
    private val playlistsVm: PlaylistsViewModel,
    private val playerVm: PlayerViewModel,
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric id, such as "abc", makes the content return early and draw
        // nothing.
        val playlistId = backStackEntry.arguments?.getString("playlistId")?.toLongOrNull() ?: return
        val playlists by playlistsVm.playlists.collectAsState()
        // Shows "Playlist" until the collected list holds a matching id, after which recomposition
        // picks up the real name.
        val playlistName = playlists.firstOrNull { it.id == playlistId }?.name ?: "Playlist"
        // Putting the id in the key gives each playlist its own view model, so opening playlist 7
        // after playlist 3 doesn't reuse 3's instance.
        val detailVm = viewModel<PlaylistDetailViewModel>(key = "playlist_detail_$playlistId", factory = GenericViewModelFactory { PlaylistDetailViewModel(context, playlistId) })
        PlaylistDetailScreen(detailVm, playerVm, playlistName, onBack = { navController.popBackStack() })
    }
}
