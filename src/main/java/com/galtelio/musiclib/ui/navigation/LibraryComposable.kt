/*
 * Wraps the library screen as a composable function type taking the animation scope and back stack
 * entry, so the navigation graph can use it as route content; only the two view models and the
 * navigation controller are passed through.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.library.LibraryScreen
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Bibliothèque : onglets Titres / Albums / Artistes / Genres.
 *
 * @see LibraryScreen
 */
class LibraryComposable(
    private val libraryVm: LibraryViewModel,
    private val playerVm: PlayerViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LibraryScreen(libraryVm, playerVm, navController)
    }
}
