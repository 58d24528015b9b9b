/*
 * Composable lazy-list item that draws the backup section of the settings screen: a divider, a
 * title, a description and two buttons. The buttons wrap the launchers it is given in
 * ExportBackupAction and ImportBackupAction, so a click starts the matching launcher. This code
 * only reads the busy state, so its owner must set and clear it around a backup. Reading
 * busy.value during composition makes the item recompose whenever that value changes.
 */
package com.galtelio.musiclib.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope

@Composable
fun LazyItemScope.SettingsBackupItem(
    busy: MutableState<Boolean>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    // The vertical padding on the divider separates this section from the item above it.
    Divider(modifier = Modifier.padding(vertical = 8.dp))
    Text(
        "Sauvegarde",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        style = MaterialTheme.typography.titleSmall,
    )
    Text(
        "Exporte toute ta bibliothèque (pistes, pochettes, tags, notes) dans un seul fichier, pour la restaurer plus tard ou changer de téléphone.",
        modifier = Modifier.padding(horizontal = 20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // The row fills the full width with 20 dp of padding on every side, and the buttons sit at its
    // start.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
    ) {
        // Both buttons are disabled while a backup operation is running
        Button(
            onClick = ExportBackupAction(exportLauncher),
            modifier = Modifier.padding(end = 12.dp),
            enabled = !busy.value,
        ) { Text("Exporter") }
        // A new handler object is built on each recomposition, but it holds only the launcher.
        OutlinedButton(
            onClick = ImportBackupAction(importLauncher),
            enabled = !busy.value,
        ) { Text("Importer") }
    }
}
