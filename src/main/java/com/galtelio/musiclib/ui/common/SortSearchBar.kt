/*
 * Shows a search field and a sort menu side by side, with the query, sort option and sort
 * direction all supplied and updated by the caller. SortSearchBar keeps only the menu's open or
 * closed flag and hands it, with a setter, to SortMenuButton. That button opens a dropdown with
 * one item per SortOption; picking one closes the menu and reports the choice. The direction is
 * only displayed here and never changed.
 */
package com.galtelio.musiclib.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galtelio.musiclib.data.repository.SortDirection
import com.galtelio.musiclib.data.repository.SortOption

/**
 * Barre de recherche + menu de tri.
 */
@Composable
fun SortSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    sortOption: SortOption,
    sortDirection: SortDirection,
    onSortSelected: (SortOption) -> Unit,
    modifier: Modifier = Modifier
) {
    // This open flag is the only state kept here; remember preserves it across recompositions, and
    // it starts closed again if the bar leaves composition.
    var menuExpanded by remember { mutableStateOf(false) }

    Row(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The field shows only the caller's query, so typed text appears only after onQueryChange
        // leads the caller to pass back the new value; weight(1f) gives it all width left after
        // the button.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text("Rechercher...") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = "Rechercher") },
            singleLine = true
        )

        // The menu owns no state: it reads expanded and changes it only through setExpanded.
        SortMenuButton(
            sortOption = sortOption,
            sortDirection = sortDirection,
            expanded = menuExpanded,
            setExpanded = { menuExpanded = it },
            onSortSelected = onSortSelected
        )
    }
}

/**
 * Bouton de tri ouvrant un menu listant toutes les options de tri.
 */
@Composable
private fun RowScope.SortMenuButton(
    sortOption: SortOption,
    sortDirection: SortDirection,
    expanded: Boolean,
    setExpanded: (Boolean) -> Unit,
    onSortSelected: (SortOption) -> Unit
) {
    // Clicking only sets the flag; the DropdownMenu below opens on the next recomposition.
    IconButton(onClick = { setExpanded(true) }) {
        // The description includes the active option's label, so screen readers announce the
        // current sort.
        Icon(
            imageVector = Icons.Filled.Sort,
            contentDescription = "Trier : ${sortOption.label}"
        )
    }

    // Dismissing by tapping outside or pressing back closes the menu without calling
    // onSortSelected.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { setExpanded(false) }
    ) {
        // Entries follow declaration order, so a new SortOption constant adds a menu item
        // automatically; a click closes the menu before reporting the option.
        SortOption.entries.forEach { option ->
            DropdownMenuItem(
                text = { Text(option.label) },
                onClick = {
                    setExpanded(false)
                    onSortSelected(option)
                },
                trailingIcon = {
                    when {
                        // Only the item equal to sortOption gets a tinted arrow; with ASC it
                        // points up, and every other item shows an empty circle.
                        option != sortOption ->
                            Icon(Icons.Filled.RadioButtonUnchecked, contentDescription = null)
                        // Any direction other than ASC falls through to the downward arrow.
                        sortDirection == SortDirection.ASC ->
                            Icon(Icons.Filled.ArrowUpward, contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary)
                        else ->
                            Icon(Icons.Filled.ArrowDownward, contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary)
                    }
                }
            )
        }
    }
}
