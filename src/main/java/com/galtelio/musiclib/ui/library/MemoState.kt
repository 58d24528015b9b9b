package com.galtelio.musiclib.ui.library

/**
 * This enum is private, so nothing outside this file can use it.
 */
private enum class MemoState { IDLE, RECORDING, PAUSED, RECORDED, SAVING }
