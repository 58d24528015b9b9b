/*
 * Holds one bottom-bar entry: route string, label and icon.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

internal data class BottomDestination(
    val route: String,
    val label: String,
    val icon: ImageVector
)
