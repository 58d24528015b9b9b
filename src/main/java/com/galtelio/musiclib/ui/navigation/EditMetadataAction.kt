/*
 * Navigates to the metadata editor route built from the given track id.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.navigation.NavHostController

internal class EditMetadataAction(private val navController: NavHostController) {
    operator fun invoke(trackId: Long) { navController.navigate(Routes.editMetadata(trackId)) }
}
