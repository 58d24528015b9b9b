/*
 * Click handler that starts the export launcher with a suggested file name carrying the current
 * day's date.
 */
package com.galtelio.musiclib.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExportBackupAction(private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() {
        // The date is formatted with the device's default locale, so the digits can vary by
        // device.
        val stamp = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        exportLauncher.launch("musiclib-backup-$stamp.zip")
    }
}
