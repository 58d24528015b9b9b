/*
 * Hosts the full-screen player as a navigation destination. It passes the PlayerViewModel received
 * in the constructor straight to the screen instead of creating one per back-stack entry.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.player.NowPlayingScreen
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

/**
 * Полноэкранный плеер: данные из PlayerViewModel.
 * Обратная навигация через ScreenBackAction(navController).
 *
 * @see NowPlayingScreen
 */
class NowPlayingComposable(
    private val playerVm: PlayerViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A fresh ScreenBackAction is built on each recomposition, which matters little because it
        // holds only the controller.
        NowPlayingScreen(playerVm = playerVm, onBack = ScreenBackAction(navController))
    }
}
