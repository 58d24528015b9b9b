/*
 * The start: runs the app the way a user starts it, in its host, Robolectric (see README). With no
 * -Daudio it is a launcher start; with -Daudio=/abs/path/song.mp3 the file is opened with ACTION_VIEW.
 * After the boot screen it prints the texts on the screen and saves a screenshot to target/start.png.
 * Not part of the test suite (surefire excludes it); only the host's part (HostRule) is added.
 */
package com.galtelio.musiclib.host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.ui.MainActivity
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val compose = createEmptyComposeRule(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    @Test
    fun start() {
        val audio = System.getProperty("audio")?.takeIf { it.isNotBlank() }?.let(::File)
        ActivityScenario.launch<MainActivity>(Host.startIntent(audio)).use { scenario ->
            repeat(30) {
                compose.mainClock.advanceTimeBy(100)
                Host.advance(100)
            }
            compose.waitForIdle()
            println("---- screen ----")
            screenTexts(compose).forEach(::println)
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("---- screenshot: target/start.png ----")
        }
    }
}

/** Every text and icon label on the screen, in layout order. */
fun screenTexts(compose: ComposeTestRule): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
        node.children.forEach(::walk)
    }
    compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return out
}
