/*
 * Moves the track at a fixed index one place down in the playlist through the view model.
 */
package com.galtelio.musiclib.ui.playlist

import androidx.compose.runtime.State
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel

class MoveDownAction(
	private val index: Int,
	private val vm: PlaylistDetailViewModel,
	private val tracks: State<List<TrackEntity>>,
) : () -> Unit {
	override fun invoke() {
		// The size is read at call time, so with 3 tracks, index 2 does nothing.
		if (index < tracks.value.size - 1) vm.moveTrack(index, index + 1)
	}
}
