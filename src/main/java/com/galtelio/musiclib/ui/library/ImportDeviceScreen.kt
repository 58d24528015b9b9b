/*
 * Lists the audio already on the device, lets the user filter and tick tracks, and hands the
 * ticked URIs to the library view model for import. Four flows from DeviceLibraryViewModel drive
 * the screen: the filtered list, the scanning flag, the search text and the set of selected URIs.
 * A scan starts only once the read permission is held, either at first composition or from the
 * permission result callback. The selection survives searching, and the import button empties it
 * and leaves the screen.
 */
package com.galtelio.musiclib.ui.library

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.galtelio.musiclib.ui.viewmodel.DeviceLibraryViewModel
import com.galtelio.musiclib.ui.viewmodel.LibraryViewModel

/**
 * Morceaux déjà présents sur l'appareil (MediaStore) : recherche, sélection, import de la
 * sélection dans la bibliothèque. Le bilan de l'import s'affiche sur l'écran Bibliothèque.
 */
@Composable
fun ImportDeviceScreen(vm: DeviceLibraryViewModel, libraryVm: LibraryViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val deviceItems by vm.filteredItems.collectAsState()
    val scanning by vm.scanning.collectAsState()
    val query by vm.searchQuery.collectAsState()
    // Kept as a State object rather than a delegated value, so the same holder can be passed to
    // every row and read through selected.value in the import button.
    val selected = vm.selectedUris.collectAsState()

    // Le scan demande d'abord l'accès à la musique de l'appareil s'il n'est pas encore accordé.
    val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }
    // Scans only when the user grants; a refusal starts nothing, so the list stays as the view
    // model last left it.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.scan()
    }
    // Keyed on Unit, so the check runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) vm.scan()
        else permissionLauncher.launch(permission)
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Retour") }
            Text("Importer depuis l'appareil", style = MaterialTheme.typography.titleMedium)
        }
        OutlinedTextField(
            value = query,
            onValueChange = { vm.searchQuery.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            placeholder = { Text("Rechercher...") },
            singleLine = true
        )
        Row(Modifier.padding(horizontal = 4.dp)) {
            TextButton(onClick = vm::selectAllVisible) { Text("Tout sélectionner") }
            TextButton(onClick = vm::clearSelection) { Text("Effacer la sélection") }
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Scanning is tested before emptiness, so a spinner, not the empty message, shows
            // while a scan is running.
            if (scanning) {
                CircularProgressIndicator()
            } else if (deviceItems.isEmpty()) {
                Text("Aucun morceau trouvé sur l'appareil.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are addressed by index; key and content type are looked up in
                    // deviceItems by helper objects, and each row receives the whole list, its
                    // index and the selection holder.
                    items(
                        deviceItems.size,
                        key = ItemKeyAt(DeviceItemUriKey(), deviceItems),
                        contentType = ContentTypeAt(NullContentType(), deviceItems)
                    ) { index -> DeviceAudioItemRow(deviceItems, index, vm, selected) }
                }
            }
        }
        // Les morceaux cochés puis masqués par la recherche sont importés aussi.
        Button(
            onClick = {
                libraryVm.importUris(selected.value.toList())
                vm.clearSelection()
                onBack()
            },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            enabled = selected.value.isNotEmpty()
        ) {
            Text("Importer la sélection (${selected.value.size})")
        }
    }
}
