/*
 * Draws one selectable row for a device audio item: checkbox, title above an artist and album
 * line, and duration at the end. The row keeps no selection of its own; taps go to vm.toggle with
 * the item's URI, and the check mark reads the selected set, so the set the view model publishes
 * decides what shows.
 */
package com.galtelio.musiclib.ui.library

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galtelio.musiclib.data.importer.DeviceAudioItem
import com.galtelio.musiclib.ui.common.formatDuration
import com.galtelio.musiclib.ui.viewmodel.DeviceLibraryViewModel

@Composable
internal fun LazyItemScope.DeviceAudioItemRow(
    items: List<DeviceAudioItem>,
    index: Int,
    vm: DeviceLibraryViewModel,
    selected: State<Set<Uri>>
) {
    // index must lie within items, or this lookup throws.
    val item = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { vm.toggle(item.uri) }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        Checkbox(
            checked = selected.value.contains(item.uri),
            onCheckedChange = { vm.toggle(item.uri) }
        )
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = item.artist + " • " + item.album,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Text(
            text = formatDuration(item.durationMs),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
