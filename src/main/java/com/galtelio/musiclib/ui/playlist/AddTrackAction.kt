/*
 * Packages adding one given track to the playlist as a no-argument callback that passes only its
 * id.
 */
package com.galtelio.musiclib.ui.playlist

import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.ui.viewmodel.PlaylistDetailViewModel

internal class AddTrackAction(
    private val vm: PlaylistDetailViewModel,
    private val track: TrackEntity
) : () -> Unit {
    override fun invoke() {
        vm.addTrack(track.id)
    }
}
