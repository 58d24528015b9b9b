@file:JvmName("FilenameTagParserKt")

package com.galtelio.musiclib.data.importer

import com.galtelio.musiclib.data.db.TrackEntity
import kotlin.text.Regex

/** Stored file name with its trailing `_<sizeBytes>` suffix removed. */
fun TrackEntity.originalFileName(): String =
    fileName.replace(Regex("_$sizeBytes$"), "")
