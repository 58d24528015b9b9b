/*
 * Exposes the settings screen as a navigation destination. It supplies the SettingsViewModel given
 * at construction rather than creating one per back-stack entry.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.settings.SettingsScreen
import com.galtelio.musiclib.ui.viewmodel.SettingsViewModel

/**
 * Экран настроек приложения.
 *
 * Использует [SettingsViewModel].
 *
 * @see SettingsScreen
 */
class SettingsComposable(
    private val settingsVm: SettingsViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The controller is forwarded whole, so any navigation away from settings is decided
        // inside SettingsScreen.
        SettingsScreen(vm = settingsVm, navController = navController)
    }
}
