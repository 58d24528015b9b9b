/*
 * Binds the playlists screen into the navigation graph and hands it the PlaylistsViewModel
 * supplied at construction.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.playlist.PlaylistsScreen
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel

/**
 * Экран плейлистов.
 *
 * @see PlaylistsScreen
 */
class PlaylistsComposable(
    private val playlistsVm: PlaylistsViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The whole controller is passed instead of a back action, so the screen chooses its own
        // navigation targets and back behaviour.
        PlaylistsScreen(viewModel = playlistsVm, navController = navController)
    }
}
