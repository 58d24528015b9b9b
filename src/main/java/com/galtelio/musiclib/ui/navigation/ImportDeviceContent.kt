/*
 * Supplies the composable body for the device import destination, pairing its own
 * DeviceLibraryViewModel with the LibraryViewModel passed into the constructor. Leaving the screen
 * navigates to the library route rather than popping a single entry.
 */
package com.galtelio.musiclib.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtelio.musiclib.ui.common.GenericViewModelFactory
import com.galtelio.musiclib.ui.library.ImportDeviceScreen
import com.galtelio.musiclib.ui.viewmodel.DeviceLibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel

internal class ImportDeviceContent(
    private val libraryVm: LibraryViewModel,
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val vm = viewModel<DeviceLibraryViewModel>(
            key = "import_device",
            factory = GenericViewModelFactory { DeviceLibraryViewModel(context) }
        )
        // Removes every entry down to and including the existing library entry, then pushes a
        // fresh one single-top, so back lands on the library whatever lay in between.
        val onBack = {
            navController.navigate(Routes.LIBRARY) { popUpTo(Routes.LIBRARY) { inclusive = true }; launchSingleTop = true }
        }
        ImportDeviceScreen(vm, libraryVm, onBack)
    }
}
