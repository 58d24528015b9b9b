/*
 * Registers the app's screen routes on a NavGraphBuilder. The class is itself a function from
 * builder to Unit. Each destination is built inside its composable lambda from the view models,
 * controller and context the instance holds, and braced routes carry a path argument read from the
 * back stack entry.
 */
package com.galtelio.musiclib.ui.navigation

import android.content.Context
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galtelio.musiclib.ui.library.AlbumDetailScreen
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel
import com.galtelio.musiclib.ui.viewmodel.SettingsViewModel

/**
 * Every destination that takes a view model receives this same instance, so library, album, artist
 * and genre screens share one LibraryViewModel.
 */
internal class AppNavGraph(
    private val libraryVm: LibraryViewModel,
    private val playerVm: PlayerViewModel,
    private val navController: NavHostController,
    private val playlistsVm: PlaylistsViewModel,
    private val settingsVm: SettingsViewModel,
    private val context: Context,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        // Each destination object is invoked with the lambda's scope receiver and the back stack
        // entry.
        builder.composable("library") { LibraryComposable(libraryVm, playerVm, navController)(this, it) }
        builder.composable("playlists") { PlaylistsComposable(playlistsVm, navController)(this, it) }
        builder.composable("settings") { SettingsComposable(settingsVm, navController)(this, it) }
        builder.composable("pong") { PongComposable(navController)(this, it) }
        builder.composable("breakout") { BreakoutComposable(navController)(this, it) }
        builder.composable("import_device") { with(ImportDeviceContent(libraryVm, context, navController)) { Content(it) } }
        builder.composable("auto_tag") { with(AutoTagContent(context, navController)) { Content(it) } }
        builder.composable("playlist/{playlistId}") { with(PlaylistDetailContent(playlistsVm, playerVm, context, navController)) { Content(it) } }
        builder.composable("album/{albumName}") { entry ->
            val name = entry.arguments?.getString("albumName") ?: ""
            // Bound references to new PopBackAction and EditMetadataAction objects, each holding
            // the controller, become the screen's callbacks.
            AlbumDetailScreen(libraryVm, playerVm, name, PopBackAction(navController)::invoke, EditMetadataAction(navController)::invoke)
        }
        builder.composable("artist/{artistName}") { ArtistDetailComposable(libraryVm, playerVm, navController)(this, it) }
        builder.composable("genre/{genreName}") { GenreDetailComposable(libraryVm, playerVm, navController)(this, it) }
        builder.composable("now_playing") { NowPlayingComposable(playerVm, navController)(this, it) }
        builder.composable("edit/{trackId}") { EditMetadataComposable(context, navController)(this, it) }
    }
}
