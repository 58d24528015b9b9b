/*
 * Keeps the chosen skin and two boolean flags in StateFlows, each seeded from a private
 * SharedPreferences file. Every setter updates its flow first and then queues the write with
 * apply(). Collectors therefore see the new value at once, while the disk write happens later.
 * getInstance shares a single object per process.
 */
package com.galtelio.musiclib.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestionnaire centralisé du skin actif + flags associés.
 * Persistance via SharedPreferences.
 */
class SkinManager(context: Context) {

    /**
     * Using applicationContext keeps the cached singleton from holding on to an Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("musiclib_prefs", Context.MODE_PRIVATE)

    private val _skin = MutableStateFlow(
        runCatching {
            // valueOf throws on an unknown stored name, and runCatching turns that into GALTELIO.
            SkinId.valueOf(prefs.getString(KEY_SKIN, SkinId.GALTELIO.name) ?: SkinId.GALTELIO.name)
        }.getOrDefault(SkinId.GALTELIO)
    )
    val skin: StateFlow<SkinId> = _skin.asStateFlow()

    /**
     * Extras count as enabled when nothing is stored yet.
     */
    private val _extrasEnabled = MutableStateFlow(prefs.getBoolean(KEY_EXTRAS, true))
    val extrasEnabled: StateFlow<Boolean> = _extrasEnabled.asStateFlow()

    private val _prismeUnlocked = MutableStateFlow(prefs.getBoolean(KEY_PRISME, false))
    val prismeUnlocked: StateFlow<Boolean> = _prismeUnlocked.asStateFlow()

    fun setSkin(id: SkinId) {
        _skin.value = id
        prefs.edit().putString(KEY_SKIN, id.name).apply()
    }

    fun setExtrasEnabled(enabled: Boolean) {
        _extrasEnabled.value = enabled
        prefs.edit().putBoolean(KEY_EXTRAS, enabled).apply()
    }

    /**
     * Returns true only on the first unlock; every later call changes nothing and returns false.
     */
    fun unlockPrisme(): Boolean {
        if (_prismeUnlocked.value) return false
        _prismeUnlocked.value = true
        prefs.edit().putBoolean(KEY_PRISME, true).apply()
        return true
    }

    companion object {
        private const val KEY_SKIN = "skin_id"
        private const val KEY_EXTRAS = "extras_enabled"
        private const val KEY_PRISME = "prisme_unlocked"

        @Volatile
        private var instance: SkinManager? = null

        /**
         * This is double-checked locking. The volatile field lets the fast path skip the lock, and
         * the second null check stops two threads from each creating an instance.
         */
        fun getInstance(context: Context): SkinManager =
            instance ?: synchronized(this) {
                instance ?: SkinManager(context).also { instance = it }
            }
    }
}
