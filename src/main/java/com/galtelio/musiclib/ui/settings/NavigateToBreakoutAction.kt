/*
 * Click handler that navigates to the "breakout" route on the given controller.
 */
package com.galtelio.musiclib.ui.settings

import androidx.navigation.NavController

class NavigateToBreakoutAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("breakout") }
}
