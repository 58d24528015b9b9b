package com.galtelio.musiclib.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.galtelio.musiclib.ui.theme.SkinId
import com.galtelio.musiclib.ui.theme.SkinManager

import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel for global app settings: skin selection, extra skins and the
 * Prisme unlock state, all backed by [SkinManager].
 */
class SettingsViewModel(context: Context) : ViewModel() {

    /**
     * The application context keeps SkinManager from holding on to an Activity.
     */
    private val skinManager = SkinManager.getInstance(context.applicationContext)

    /**
     * This is the manager's own flow, so setSkin changes show up here with no copy of the state
     * kept in this ViewModel.
     */
    val skin: StateFlow<SkinId> = skinManager.skin

    /** Selects the given skin. */
    fun selectSkin(id: SkinId) = skinManager.setSkin(id)

    /** Whether extra (easter egg) skins can be selected. See [SkinManager]. */
    val extrasEnabled: StateFlow<Boolean> = skinManager.extrasEnabled

    /** Turn extra skins on/off. */
    fun setExtrasEnabled(enabled: Boolean) = skinManager.setExtrasEnabled(enabled)

    /**
     * Whether the Prisme hidden challenge has been completed.
     * See [SkinManager.prismeUnlocked].
     */
    val prismeUnlocked: StateFlow<Boolean> = skinManager.prismeUnlocked
}
