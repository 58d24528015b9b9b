package com.galtelio.musiclib.ui.navigation

import android.content.Context
import android.net.Uri
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galtelio.musiclib.ui.library.AlbumDetailScreen
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel
import com.galtelio.musiclib.ui.viewmodel.SettingsViewModel

/**
 * Implementing the NavGraphBuilder function type lets an instance be passed wherever a
 * graph-builder lambda is expected.
 */
internal class AppNavGraph(
    private val libraryVm: LibraryViewModel,
    private val playerVm: PlayerViewModel,
    private val navController: NavHostController,
    private val playlistsVm: PlaylistsViewModel,
    private val settingsVm: SettingsViewModel,
    private val context: Context,
) : (NavGraphBuilder) -> Unit {
    /**
     * Route strings must match navigation targets exactly. A {placeholder} segment becomes a named
     * argument in the entry's arguments bundle.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        navHost.composable("library", content = LibraryComposable(libraryVm, playerVm, navController))
        navHost.composable("playlists", content = PlaylistsComposable(playlistsVm, navController))
        navHost.composable("settings", content = SettingsComposable(settingsVm, navController))
        navHost.composable("pong", content = PongComposable(navController))
        navHost.composable("breakout", content = BreakoutComposable(navController))
        navHost.composable("import_device") { with(ImportDeviceContent(libraryVm, context, navController)) { Content(it) } }
        navHost.composable("auto_tag") { with(AutoTagContent(context, navController)) { Content(it) } }
        navHost.composable("playlist/{playlistId}") { with(PlaylistDetailContent(playlistsVm, playerVm, context, navController)) { Content(it) } }
        navHost.composable("album/{albumName}") { entry ->
            val name = Uri.decode(entry.arguments?.getString("albumName") ?: "")
            AlbumDetailScreen(libraryVm, playerVm, name, PopBackAction(navController)::invoke, EditMetadataAction(navController)::invoke)
        }
        navHost.composable("artist/{artistName}", content = ArtistDetailComposable(libraryVm, playerVm, navController))
        navHost.composable("genre/{genreName}", content = GenreDetailComposable(libraryVm, playerVm, navController))
        navHost.composable("now_playing", content = NowPlayingComposable(playerVm, navController))
        navHost.composable("edit/{trackId}", content = EditMetadataComposable(context, navController))
    }
}
