/*
 * Adapts the artist detail route to a composable function type so the navigation graph can use it
 * as route content, reading the artist name from the back stack entry and wiring the back and edit
 * actions to the navigation controller.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.library.ArtistDetailScreen
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Détail d'un artiste : artistName vient des arguments de la route (décodé).
 *
 * @see ArtistDetailScreen
 */
class ArtistDetailComposable(
    private val libraryVm: LibraryViewModel,
    private val playerVm: PlayerViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or key gives an empty name rather than a failure.
        val artistName = backStackEntry.arguments?.getString("artistName") ?: ""
        ArtistDetailScreen(
            libraryVm = libraryVm,
            playerVm = playerVm,
            artistName = artistName,
            onBack = ScreenBackAction(navController),
            onEdit = EditMetadataAction(navController)::invoke
        )
    }
}
