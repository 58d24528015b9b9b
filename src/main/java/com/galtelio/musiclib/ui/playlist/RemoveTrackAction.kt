/*
 * Removes a captured track from the playlist by its id rather than by its position.
 */
package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel

class RemoveTrackAction(
	private val vm: PlaylistDetailViewModel,
	private val track: TrackEntity,
) : () -> Unit {
	override fun invoke() {
		vm.removeTrack(track.id)
	}
}
