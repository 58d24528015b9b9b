/*
 * Hosts the Compose UI and passes an audio Uri from a VIEW intent on to navigation. The Uri sits
 * in a Compose state that onCreate fills, onNewIntent replaces, onSaveInstanceState stores, and
 * AppNav clears through its callback once it has handled it. A boot screen shows for 900 ms before
 * AppNav appears.
 */
package com.galtelio.musiclib.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.galtelio.musiclib.ui.extras.BootScreen
import com.galtelio.musiclib.ui.navigation.AppNav
import com.galtelio.musiclib.ui.theme.MusicLibTheme
import com.galtelio.musiclib.ui.theme.SkinManager
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    /**
     * Compose state, so each write from onNewIntent or the handled callback recomposes AppNav with
     * the new value; null means nothing is pending.
     */
    private val pendingAudioUriState = mutableStateOf<Uri?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity (rotation) keeps its intent, whose file may be handled already: it
        // takes back only a Uri still pending when it was saved.
        pendingAudioUriState.value = if (savedInstanceState == null) extractAudioUri(intent)
        else savedInstanceState.getString("pending_audio_uri")?.let(Uri::parse)
        setContent {
            val context = LocalContext.current.applicationContext
            val skinManager =
                remember { SkinManager.getInstance(context) }
            val skin by skinManager.skin.collectAsState()
            MusicLibTheme(skinId = skin) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The result callback is empty, so the app carries on the same way whether
                    // notification permission is granted or denied.
                    val notificationPermissionLauncher =
                        rememberLauncherForActivityResult(
                            ActivityResultContracts.RequestPermission()
                        ) { }
                    LaunchedEffect(Unit) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            notificationPermissionLauncher.launch(
                                Manifest.permission.POST_NOTIFICATIONS
                            )
                        }
                    }

                    // Held with remember rather than saved state, so a recreated activity shows
                    // the boot screen again.
                    var showBoot by remember { mutableStateOf(true) }
                    if (showBoot) {
                        BootScreen(skinId = skin)
                        // Keyed on Unit inside the branch, the effect starts when the boot screen
                        // enters composition; after 900 ms it flips showBoot, and that removes the
                        // branch.
                        LaunchedEffect(Unit) {
                            delay(900)
                            showBoot = false
                        }
                    } else {
                        AppNav(
                            pendingAudioUri = pendingAudioUriState.value,
                            onPendingAudioUriHandled = { pendingAudioUriState.value = null }
                        )
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a non-null Uri is written, so an absent key reads back as null in onCreate.
        pendingAudioUriState.value?.let { outState.putString("pending_audio_uri", it.toString()) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A new intent replaces any pending Uri, even with null when it is not a VIEW intent.
        pendingAudioUriState.value = extractAudioUri(intent)
    }

    /**
     * Returns null for a null intent, any other action, or a VIEW intent without data.
     */
    private fun extractAudioUri(intent: Intent?): Uri? {
        return intent
            ?.takeIf { it.action == Intent.ACTION_VIEW }
            ?.data
    }
}
