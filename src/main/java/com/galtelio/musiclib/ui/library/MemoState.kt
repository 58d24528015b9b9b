package com.galtelio.musiclib.ui.library

/** Étapes du dialogue de mémo vocal. */
internal enum class MemoState { IDLE, RECORDING, PAUSED, RECORDED, SAVING }
