package com.galtelio.musiclib.data.importer

/** Aggregate result of an import run. */
data class ImportResult(
    val imported: Int,
    val skipped: Int,
    val failed: List<String>,
)
