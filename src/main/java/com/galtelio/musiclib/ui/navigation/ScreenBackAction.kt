package com.galtelio.musiclib.ui.navigation

import androidx.navigation.NavHostController

/**
 * Действие «назад» для экранов, требующих стандартную обратную навигацию.
 *
 * @see NowPlayingComposable
 * @see EditMetadataComposable
 *
 * @property navController Контроллер навигации Compose
 */
class ScreenBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // The Boolean result saying whether anything was popped is discarded.
        navController.popBackStack()
    }
}
