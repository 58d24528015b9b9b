package com.galtelio.musiclib.data.repository

import android.content.Context
import com.galtelio.musiclib.data.db.AppDatabase
import com.galtelio.musiclib.data.db.PlaylistEntity
import com.galtelio.musiclib.data.db.PlaylistTrackCrossRef
import com.galtelio.musiclib.data.db.TrackEntity
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Repositorio único: codifica las reglas de negocio (borrado en cascada,
 * orden de playlists, versiones, etc.).
 */
class MusicRepository(private val context: Context) {

    private val db = AppDatabase.getInstance(context)
    private val trackDao = db.trackDao()
    private val playlistDao = db.playlistDao()

    // region Tracks
    fun observeAllTracks(): Flow<List<TrackEntity>> = trackDao.observeAllTracks()

    suspend fun getTrackById(id: Long): TrackEntity? = trackDao.getTrackById(id)

    suspend fun getTracksByIds(ids: List<Long>): List<TrackEntity> = trackDao.getTracksByIds(ids)

    suspend fun getTrackByFileName(fileName: String): TrackEntity? = trackDao.getTrackByFileName(fileName)

    suspend fun insertTrack(track: TrackEntity): Long = trackDao.insertTrack(track)

    suspend fun updateTrack(track: TrackEntity) = trackDao.updateTrack(track)

    /**
     * Borra la pista de la base de datos y su archivo físico.
     * También la retira de cualquier playlist donde aparezca.
     */
    suspend fun deleteTrack(track: TrackEntity) {
        trackDao.deleteTrack(track)
        playlistDao.removeTrackFromAllPlaylists(track.id)
        // A failed file delete is ignored, so the row removal above still stands even if the file
        // stays on disk.
        runCatching { File(track.filePath).delete() }
        track.coverPath?.let { runCatching { File(it).delete() } }
    }

    suspend fun toggleFavorite(id: Long, favorite: Boolean) = trackDao.setFavorite(id, favorite)

    /**
     * Out-of-range ratings are clamped, so 7 is stored as 5 and -2 as 0.
     */
    suspend fun setRating(id: Long, rating: Int) = trackDao.setRating(id, rating.coerceIn(0, 5))

    suspend fun registerPlay(id: Long) = trackDao.incrementPlayCount(id, System.currentTimeMillis())

    /**
     * Blank or whitespace-only notes are stored as null.
     */
    suspend fun setNotes(id: Long, notes: String?) = trackDao.setNotes(id, notes?.takeIf { it.isNotBlank() })

    // region Versiones / duplicados
    /** Genera un nuevo grupo para la pista si no tenía; si la tenía, lo sobrescribe. */
    suspend fun createVersionGroup(trackId: Long, label: String?): String {
        // Every call makes a new random id, so a track already in a group moves to a fresh group
        // of its own.
        val groupId = UUID.randomUUID().toString()
        trackDao.setVersionGroup(trackId, groupId, label)
        return groupId
    }

    /** Asigna esta pista a un grupo existente (crea otra "versión" del mismo tema). */
    suspend fun joinVersionGroup(trackId: Long, groupId: String, label: String?) {
        trackDao.setVersionGroup(trackId, groupId, label)
    }

    /** Renombra la etiqueta de versión (p.ej. "Demo", "Final") sin tocar el grupo. */
    suspend fun renameVersionLabel(trackId: Long, label: String) {
        trackDao.setVersionLabel(trackId, label)
    }

    /** Saca a esta pista del grupo (queda sola). */
    suspend fun unlinkVersion(trackId: Long) {
        trackDao.setVersionGroup(trackId, null, null)
    }
    // endregion

    // region Playlists
    fun observeAllPlaylists(): Flow<List<PlaylistEntity>> = playlistDao.observeAllPlaylists()

    suspend fun createPlaylist(name: String): Long {
        val now = System.currentTimeMillis()
        return playlistDao.insertPlaylist(
            PlaylistEntity(
                name = name,
                createdAt = now,
                updatedAt = now
            )
        )
    }

    suspend fun renamePlaylist(playlist: PlaylistEntity, newName: String) {
        playlistDao.updatePlaylist(playlist.copy(name = newName, updatedAt = System.currentTimeMillis()))
    }

    suspend fun deletePlaylist(playlist: PlaylistEntity) = playlistDao.deletePlaylist(playlist)

    fun observePlaylistWithTracks(playlistId: Long): Flow<List<TrackEntity>> =
        combine(
            playlistDao.observeCrossRefsForPlaylist(playlistId),
            trackDao.observeAllTracks()
        ) { refs, allTracks ->
            val byId = allTracks.associateBy { it.id }
            // Rows follow their stored position, and links whose track is no longer in the track
            // list are dropped. Positions 2, 0, 1 for tracks A, B, C yield B, C, A.
            refs.sortedBy { it.position }.mapNotNull { byId[it.trackId] }
        }

    suspend fun addTrackToPlaylist(playlistId: Long, trackId: Long) {
        val nextPos = playlistDao.nextPosition(playlistId)
        playlistDao.addTrackToPlaylist(
            PlaylistTrackCrossRef(
                playlistId = playlistId,
                trackId = trackId,
                position = nextPos,
                addedAt = System.currentTimeMillis()
            )
        )
        // The updatedAt bump happens only when the playlist row is found. The link above is
        // inserted either way.
        playlistDao.getPlaylistById(playlistId)?.let {
            playlistDao.updatePlaylist(it.copy(updatedAt = System.currentTimeMillis()))
        }
    }

    suspend fun removeTrackFromPlaylist(playlistId: Long, trackId: Long) =
        playlistDao.removeTrackFromPlaylist(playlistId, trackId)

    /**
     * Recibe un listado completo con el nuevo orden: se reescriben todas las posiciones.
     */
    suspend fun reorderPlaylist(playlistId: Long, orderedTrackIds: List<Long>) {
        // Positions are rewritten as the list index, so [7, 3, 9] becomes 7→0, 3→1, 9→2. Each row
        // also gets a fresh addedAt.
        val updated = orderedTrackIds.mapIndexed { index, trackId ->
            PlaylistTrackCrossRef(playlistId, trackId, index, System.currentTimeMillis())
        }
        playlistDao.updateCrossRefs(updated)
    }
    // endregion

    companion object {
        @Volatile
        private var instance: MusicRepository? = null

        fun getInstance(context: Context): MusicRepository =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads from both building an
                // instance. The application context is kept so no Activity is held by the
                // singleton.
                instance ?: MusicRepository(context.applicationContext).also { instance = it }
            }
    }
}
