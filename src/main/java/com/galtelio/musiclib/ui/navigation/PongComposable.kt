/*
 * Wraps the Pong game screen as a navigation destination that ignores its route arguments and
 * animation scope.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.games.PongScreen

/**
 * Экран игры Pong.
 */
class PongComposable(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops the stack inline, which does the same as ScreenBackAction.
        PongScreen(onBack = { navController.popBackStack() })
    }
}
