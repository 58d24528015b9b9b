package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.library.GenreDetailScreen
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Экран деталей жанра.
 *
 * Аргументы:
 * - genreName из аргументов маршрута (URL-декодируется)
 * - LibraryViewModel + PlayerViewModel
 *
 * Паттерн действий:
 * - onBack: ScreenBackAction(navController)
 * - onEdit: EditMetadataAction(navController)
 *
 * @see GenreDetailScreen
 * @see ScreenBackAction
 * @see EditMetadataAction
 */
class GenreDetailComposable(
    private val libraryVm: LibraryViewModel,
    private val playerVm: PlayerViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing "genreName" argument becomes an empty string instead of aborting, so the
        // screen still renders with an empty genre name. Navigation has already undone the route's
        // percent-escapes ("Hip%20Hop" arrives as "Hip Hop").
        val genreName = backStackEntry.arguments?.getString("genreName") ?: ""
        // Both action objects are created anew on every recomposition.
        GenreDetailScreen(
            libraryVm = libraryVm,
            playerVm = playerVm,
            genreName = genreName,
            onBack = ScreenBackAction(navController),
            onEdit = EditMetadataAction(navController)::invoke
        )
    }
}
