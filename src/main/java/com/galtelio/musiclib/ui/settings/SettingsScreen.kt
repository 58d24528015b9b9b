/*
 * Shows the settings page: a switch for the optional extras, the list of skins, backup export and
 * import through the system document picker, and buttons to Pong, Breakout and back. State comes
 * from SettingsViewModel flows collected as Compose state, and user choices go back through vm
 * calls or the action objects passed as onClick. Export and import run in a coroutine tied to this
 * composition, while a shared busy flag is raised before it starts and lowered after it ends.
 * SkinRow draws one skin entry, with a colour preview taken from skinSpec.
 */
package com.galtelio.musiclib.ui.settings

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.galtelio.musiclib.data.backup.BackupManager
import com.galtelio.musiclib.ui.theme.SkinId
import com.galtelio.musiclib.ui.theme.skinSpec
import com.galtelio.musiclib.ui.viewmodel.SettingsViewModel
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(vm: SettingsViewModel, navController: NavController) {
    val currentSkin by vm.skin.collectAsState()
    val extrasEnabled by vm.extrasEnabled.collectAsState()
    val prismeUnlocked by vm.prismeUnlocked.collectAsState()
    val context = LocalContext.current
    // remember keeps one BackupManager across recompositions; without it a new one would be built
    // every time the screen recomposes.
    val backup = remember { BackupManager(context) }
    val scope = rememberCoroutineScope()
    // Held as a MutableState object rather than a delegated value, so SettingsBackupItem gets the
    // same state and recomposes when it changes.
    val busy = remember { mutableStateOf(false) }

    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Reached only when the picker returned a document; a cancelled picker gives a null Uri,
        // returns early, and leaves busy untouched.
        busy.value = true
        scope.launch {
            // check turns a false result from export into an IllegalStateException, so a false
            // return and a thrown exception both land in onFailure, and its message goes into the
            // toast.
            runCatching { check(backup.export(uri)) }
                .onSuccess { Toast.makeText(context, "Sauvegarde exportée", Toast.LENGTH_SHORT).show() }
                .onFailure { Toast.makeText(context, "Export échoué : ${it.message}", Toast.LENGTH_LONG).show() }
            // Runs after either branch, because runCatching has already caught the failure, so
            // busy cannot stay stuck at true after an export.
            busy.value = false
        }
    }
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        busy.value = true
        scope.launch {
            // Same flow as export: a false result or an exception becomes a failure toast. On
            // success, the toast asks the user to restart the player.
            runCatching { check(backup.import(uri)) }
                .onSuccess {
                    Toast.makeText(context, "Sauvegarde importée, redémarre le lecteur.", Toast.LENGTH_LONG).show()
                }
                .onFailure { Toast.makeText(context, "Import échoué : ${it.message}", Toast.LENGTH_LONG).show() }
            // Cleared after success or failure alike, for the same reason as in export.
            busy.value = false
        }
    }

    // Non-secret skins always pass; a skin with secret = true passes only once prismeUnlocked is
    // true. For example, with prismeUnlocked false, every secret skin is dropped from the list.
    val visibleSkins = SkinId.entries.filter { !it.secret || prismeUnlocked }

    Column(Modifier.fillMaxSize()) {
        Text("Réglages", Modifier.padding(20.dp), style = MaterialTheme.typography.titleLarge)

        // Master switch for useless features
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all width left after the Switch, so the long
            // description wraps instead of pushing the switch off screen.
            Column(Modifier.weight(1f)) {
                Text("Fonctionnalités inutiles", style = MaterialTheme.typography.titleSmall)
                Text(
                    "Vinyle, visualiseur, glitchs, easter eggs… tout ce qui ne sert à rien.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The switch shows only the flow's value; toggling calls the view model, and the
            // switch moves when extrasEnabled emits the new state.
            Switch(checked = extrasEnabled, onCheckedChange = { vm.setExtrasEnabled(it) })
        }

        Divider(Modifier.padding(vertical = 8.dp))

        Text(
            "Skin",
            Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        LazyColumn(Modifier.fillMaxSize()) {
            // The enum value itself serves as the key, which is unique because each SkinId entry
            // is distinct. The check mark follows whichever id equals the collected currentSkin.
            items(visibleSkins, key = { it }) { id ->
                SkinRow(id = id, selected = id == currentSkin, onClick = SelectSkinAction(vm, id))
            }
            // The locked hint appears only while prismeUnlocked is false and disappears as the
            // secret skins join visibleSkins.
            if (!prismeUnlocked) {
                item {
                    Text(
                        "🔒 Prisme Sonore — débloqué au hasard… tape l'icône du lecteur pour tenter ta chance.",
                        Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Both launchers and the busy state are handed over here, so the picker is opened from
            // that item.
            item { SettingsBackupItem(busy, exportLauncher, importLauncher) }
            item {
                TextButton(onClick = NavigateToPongAction(navController), Modifier.fillMaxWidth().padding(horizontal = 20.dp)) { Text("Pong") }
                TextButton(onClick = NavigateToBreakoutAction(navController), Modifier.fillMaxWidth().padding(horizontal = 20.dp)) { Text("Casse-brique") }
            }
            item {
                TextButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
                ) { Text("Retour") }
            }
        }
    }
}

/**
 * One clickable skin entry: a rounded square filled with the skin's background colour holding a
 * dot of its primary colour, the label taking the remaining width, and a check icon only when
 * selected.
 */
@Composable
private fun SkinRow(id: SkinId, selected: Boolean, onClick: () -> Unit) {
    val spec = skinSpec(id)
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // aperçu couleurs
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(spec.colorScheme.background),
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(14.dp).clip(CircleShape).background(spec.colorScheme.primary))
        }
        Text(
            id.label,
            Modifier.weight(1f).padding(start = 14.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
        if (selected) Icon(Icons.Filled.Check, contentDescription = "Sélectionné", tint = MaterialTheme.colorScheme.primary)
    }
}
