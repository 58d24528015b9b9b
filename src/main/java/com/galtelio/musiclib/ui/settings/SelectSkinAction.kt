/*
 * Click handler that passes its fixed skin id to the view model's selectSkin.
 */
package com.galtelio.musiclib.ui.settings

import com.galtelio.musiclib.ui.theme.SkinId
import com.galtelio.musiclib.ui.viewmodel.SettingsViewModel

class SelectSkinAction(private val vm: SettingsViewModel, private val id: SkinId) : () -> Unit {
    override fun invoke() { vm.selectSkin(id) }
}
