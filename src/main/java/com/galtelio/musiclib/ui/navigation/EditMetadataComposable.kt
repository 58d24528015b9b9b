/*
 * Builds the metadata editor destination. It reads the track id from the route, gets a view model
 * scoped to that track, and wires the screen's back action to popping the back stack.
 */
package com.galtelio.musiclib.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.common.GenericViewModelFactory
import com.galtelio.musiclib.ui.edit.EditMetadataScreen
import com.galtelio.musiclib.ui.viewmodel.EditMetadataViewModel

/**
 * Экран редактирования метаданных трека.
 *
 * trackId извлекается из аргументов маршрута.
 * EditMetadataViewModel создаётся через viewModel(key, factory).
 * Обратная навигация через ScreenBackAction(navController).
 *
 * @see EditMetadataViewModel
 * @see EditMetadataScreen
 */
class EditMetadataComposable(
    private val context: Context,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric trackId, such as "abc", makes toLongOrNull return null, so the
        // function returns and draws nothing for this entry.
        val trackId = backStackEntry.arguments?.getString("trackId")?.toLongOrNull()
            ?: return
        // Keying by id (track 42 gives "edit_42") keeps a separate view model per track in the
        // store, and the factory runs only when no model exists under that key.
        val editVm: EditMetadataViewModel = viewModel(
            key = "edit_$trackId",
            factory = GenericViewModelFactory { EditMetadataViewModel(context, trackId) }
        )
        EditMetadataScreen(vm = editVm, onBack = ScreenBackAction(navController))
    }
}
