/*
 * Moves the track at a fixed index one place up; the first track stays.
 */
package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel

class MoveUpAction(
	private val index: Int,
	private val vm: PlaylistDetailViewModel,
) : () -> Unit {
	override fun invoke() {
		if (index > 0) vm.moveTrack(index, index - 1)
	}
}
