/*
 * Hosts the app's navigation and the state that every screen shares. It creates four ViewModels
 * once from the application context and passes the same instances into the navigation graph. The
 * Scaffold shows the mini-player and tab bar only on the three tab routes. An audio URI handed in
 * by the caller is imported, played as a one-track queue and opened in the now-playing screen, and
 * then the caller is told it was handled. Messages emitted by the player are shown as toasts for
 * as long as this composable stays in composition.
 */
package com.galtelio.musiclib.ui.navigation

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.galtelio.musiclib.ui.common.GenericViewModelFactory
import com.galtelio.musiclib.ui.player.MiniPlayer
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.PlayerViewModel
import com.galtelio.musiclib.ui.viewmodel.PlaylistsViewModel
import com.galtelio.musiclib.ui.viewmodel.SettingsViewModel

/** Onglets de la barre de navigation basse. */
private val bottomDestinations = listOf(
    BottomDestination("library", "Bibliothèque", Icons.Filled.LibraryMusic),
    BottomDestination("playlists", "Playlists", Icons.Filled.QueueMusic),
    BottomDestination("settings", "Réglages", Icons.Filled.Settings)
)

/**
 * The root navigation host. Owns the app-wide ViewModels and wires the
 * bottom navigation bar, persistent mini-player and the screen destinations.
 *
 * The ViewModels are scoped to the current ViewModelStoreOwner, so they
 * are shared by all screens of the navigation graph.
 */
@Composable
fun AppNav(
    pendingAudioUri: Uri? = null,
    onPendingAudioUriHandled: () -> Unit = {}
) {
    // The application context, not the activity, is captured, so ViewModels that survive
    // configuration changes never hold a destroyed activity.
    val context = LocalContext.current.applicationContext

    // Each ViewModel has its own key, so it gets its own slot in the store owner, and its factory
    // lambda runs only when that key has no instance yet.
    val libraryVm: LibraryViewModel = viewModel(key = "library", factory = GenericViewModelFactory { LibraryViewModel(context) })
    val playerVm: PlayerViewModel = viewModel(key = "player", factory = GenericViewModelFactory { PlayerViewModel(context) })
    val playlistsVm: PlaylistsViewModel = viewModel(key = "playlists", factory = GenericViewModelFactory { PlaylistsViewModel(context) })
    val settingsVm: SettingsViewModel = viewModel(key = "settings", factory = GenericViewModelFactory { SettingsViewModel(context) })

    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the NavHost has set its graph, so the bottom bar stays hidden on the
    // first frame.
    val currentRoute = navBackStackEntry?.destination?.route
    // Any other route, for example "now_playing", hides the bottom bar so the full player screen
    // takes the whole height.
    val showChrome = currentRoute == "library" || currentRoute == "playlists" || currentRoute == "settings"

    // Ouverture d'un fichier audio reçu : on l'importe dans la bibliothèque,
    // on le lit immédiatement et on ouvre le lecteur.
    LaunchedEffect(pendingAudioUri) {
        // The effect restarts whenever the URI changes, and a null URI (none pending, or already
        // cleared by the caller) exits at once without calling the callback.
        val uri = pendingAudioUri ?: return@LaunchedEffect
        // If the import yields null, nothing is played and the screen stays where it is, but the
        // callback below still runs.
        libraryVm.importSingleAndGet(uri)?.let { track ->
            playerVm.playQueue(listOf(track), 0)
            // Single-top stops a second "now_playing" entry being pushed if that screen is already
            // on top.
            navController.navigate("now_playing") {
                launchSingleTop = true
            }
        }
        // The callback runs only after the import suspends and finishes, whatever its result.
        onPendingAudioUriHandled()
    }

    // Affiche les messages ludiques émis par le lecteur.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collection starts once and is cancelled only when AppNav leaves
        // composition.
        playerVm.funEvents.collect { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    Scaffold(
        bottomBar = {
            if (showChrome) {
                // The Column stacks the mini-player directly above the tab bar inside the single
                // bottom-bar slot.
                Column {
                    MiniPlayer(
                        playerViewModel = playerVm,
                        onOpenPlayer = { navController.navigate("now_playing") }
                    )
                    NavigationBar {
                        bottomDestinations.forEach { destination ->
                            NavigationBarItem(
                                selected = currentRoute == destination.route,
                                onClick = {
                                    navController.navigate(destination.route) {
                                        // Popping back to the start tab keeps one tab entry above
                                        // it, so Back returns to the library and then exits.
                                        popUpTo("library")
                                        // Tapping the tab that is already showing does not push a
                                        // duplicate copy of it.
                                        launchSingleTop = true
                                    }
                                },
                                icon = { Icon(destination.icon, contentDescription = destination.label) },
                                label = { Text(destination.label) }
                            )
                        }
                    }
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "library",
            modifier = Modifier.padding(innerPadding)
        ) {
            // AppNavGraph returns a function that is applied to this NavGraphBuilder, so its
            // destinations join this host and receive the shared ViewModels.
            AppNavGraph(libraryVm, playerVm, navController, playlistsVm, settingsVm, context)(this)
        }
    }
}
