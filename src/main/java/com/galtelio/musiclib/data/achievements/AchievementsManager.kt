/*
 * Keeps a running play count in shared preferences and turns milestone counts and late-night plays
 * into achievement messages. registerPlay stores the new total, then checks milestones and the
 * hour; results go out through events and onMilestone.
 */
package com.galtelio.musiclib.data.achievements

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import java.util.Calendar

/**
 * Achievements minimal (SharedPreferences) :
 * - Détection de milestones d’écoutes totales
 * - Badge "Oiseau de nuit" (00:00 → 05:00)
 */
class AchievementsManager(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("musiclib_prefs", Context.MODE_PRIVATE)

    /**
     * With no replay, messages emitted while nobody collects are lost, and up to four more can be
     * buffered.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val events: SharedFlow<String> = _events

    var onMilestone: ((Int) -> Unit)? = null

    suspend fun registerPlay() {
        val total = prefs.getInt(KEY_TOTAL, 0) + 1
        prefs.edit().putInt(KEY_TOTAL, total).apply()

        // Example: the tenth play stores 10, so the message and onMilestone(10) both fire.
        if (total in MILESTONES) {
            _events.emit("🎧 $total écoutes atteintes")
            onMilestone?.invoke(total)
        }

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 0..4 cover 00:00 to 04:59, and the stored flag makes the badge unlock only once.
        if (hour in 0..4 && !prefs.getBoolean(KEY_NIGHT_OWL, false)) {
            prefs.edit().putBoolean(KEY_NIGHT_OWL, true).apply()
            _events.emit("🦉 Badge « Oiseau de nuit » débloqué")
        }
    }

    companion object {
        private const val KEY_TOTAL = "total_plays"
        private const val KEY_NIGHT_OWL = "badge_night_owl"
        private val MILESTONES = setOf(10, 50, 100, 250, 500, 1000)

        @Volatile
        private var INSTANCE: AchievementsManager? = null

        fun getInstance(context: Context): AchievementsManager =
            INSTANCE ?: synchronized(this) {
                // Later calls return the first instance and ignore their context.
                INSTANCE ?: AchievementsManager(context).also { INSTANCE = it }
            }
    }
}
