/*
 * Maps each device audio item to the string form of its URI.
 */
package com.galtelio.musiclib.ui.library

import com.galtelio.musiclib.data.importer.DeviceAudioItem

internal class DeviceItemUriKey : Function1<DeviceAudioItem, String> {
    override fun invoke(it: DeviceAudioItem): String =
        it.uri.toString()
}
