/*
 * Plays the whole track list as a queue from a fixed index, reading the list only when invoked.
 */
package com.galtelio.musiclib.ui.playlist

import androidx.compose.runtime.State
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel

class PlayTrackAction(
	private val playerVm: PlayerViewModel,
	private val index: Int,
	private val tracks: State<List<TrackEntity>>,
) : () -> Unit {
	override fun invoke() {
		playerVm.playQueue(tracks.value, index)
	}
}
