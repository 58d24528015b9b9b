/*
 * Models a save's progress: idle, in progress, done, or failed with a message.
 */
package com.galtelio.musiclib.ui.viewmodel

sealed class SaveState {
    object Idle : SaveState()
    object Saving : SaveState()
    object Success : SaveState()
    data class Error(val message: String) : SaveState()
}
