/*
 * A no-argument callback that hides the dialog by setting its shared flag to false.
 */
package com.galtelio.musiclib.ui.playlist

import androidx.compose.runtime.MutableState

internal class DismissAddDialogAction(
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddDialog.value = false
    }
}
