/*
 * Supplies the composable body for the auto-tag destination: it obtains an AutoTagViewModel and
 * hands it to AutoTagScreen, whose back callback pops the navigation stack.
 */
package com.galtelio.musiclib.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.common.GenericViewModelFactory
import com.galtelio.musiclib.ui.library.AutoTagScreen
import com.galtelio.musiclib.ui.viewmodel.AutoTagViewModel

internal class AutoTagContent(
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The fixed key yields one AutoTagViewModel per view model store owner, and the factory
        // lambda runs only when no instance exists yet under that key.
        val vm = viewModel<AutoTagViewModel>(
            key = "auto_tag",
            factory = GenericViewModelFactory { AutoTagViewModel(context) }
        )
        AutoTagScreen(vm, onBack = { navController.popBackStack() })
    }
}
