/*
 * Click handler that starts the import launcher with zip as the only accepted MIME type.
 */
package com.galtelio.musiclib.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class ImportBackupAction(private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) : () -> Unit {
    override fun invoke() = importLauncher.launch(arrayOf("application/zip"))
}
