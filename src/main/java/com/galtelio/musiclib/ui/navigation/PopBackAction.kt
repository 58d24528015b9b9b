/*
 * Pops the top entry off the navigation back stack when invoked.
 */
package com.galtelio.musiclib.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackAction(private val navController: NavHostController) {
    operator fun invoke() { navController.popBackStack() }
}
