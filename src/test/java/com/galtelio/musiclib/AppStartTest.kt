package com.galtelio.musiclib

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.ui.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    @Test
    fun bootLinesThenLibraryWithBottomBar() {
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(800)
        compose.onNodeWithText("> prêt.").assertExists()
        compose.mainClock.advanceTimeBy(300)
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        compose.onNodeWithText("> prêt.").assertDoesNotExist()
        for (tab in listOf("Bibliothèque", "Playlists", "Réglages")) {
            compose.onNodeWithText(tab, useUnmergedTree = true).assertExists()
        }
    }
}
