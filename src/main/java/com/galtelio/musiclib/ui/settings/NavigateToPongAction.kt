/*
 * Click handler that navigates to the "pong" route on the given controller.
 */
package com.galtelio.musiclib.ui.settings

import androidx.navigation.NavController

class NavigateToPongAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("pong") }
}
