package com.galtelio.musiclib.library

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galtelio.musiclib.data.db.TrackEntity
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.host.screenTexts
import com.galtelio.musiclib.playback.PlayerController
import com.galtelio.musiclib.ui.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.annotation.Config

/**
 * The app started from MainActivity in its host, with the steps the library tests share. A tall screen:
 * on the default 320x470 one the snackbar and the buttons cover the tabs and rows (a wider one keeps
 * Robolectric's dialogs from settling).
 */
@Config(qualifiers = "h891dp")
abstract class LibraryAppTest {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    val inDir get() = File(Host.app.cacheDir, "in")
    val repo get() = MusicRepository.getInstance(Host.app)

    fun tracks(): List<TrackEntity> = runBlocking { repo.observeAllTracks().first() }
    fun track(title: String) = tracks().single { it.title == title }

    /** Three tagged MP3s: two on album "Nuit", two by "Zed", two in "Rock". */
    fun threeSongs() = arrayOf(
        Host.mp3(inDir, "a.mp3", "Aube", "Zed", "Nuit", "Rock", "2001", "2"),
        Host.mp3(inDir, "b.mp3", "Brume", "Yan", "Nuit", "Rock", "1999", "1"),
        Host.mp3(inDir, "c.mp3", "Cendre", "Zed", "Jour", "Jazz", "2010", "1"),
    )

    fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still waiting for $what; shown: ${screenTexts(compose)}" }
            compose.mainClock.advanceTimeBy(50)
            Host.advance(20)
        }
    }

    fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String, substring: Boolean = false) = until(text) { shown(text, substring) }

    fun tap(node: SemanticsNodeInteraction) {
        compose.mainClock.advanceTimeBy(200)
        until("$node") { node.isDisplayedNow() }
        node.performClick()
        compose.mainClock.advanceTimeBy(400)
    }

    fun click(text: String) = tap(compose.onNodeWithText(text))
    fun clickDesc(desc: String) = tap(compose.onNodeWithContentDescription(desc))

    /** The row action [desc] (icon) of the row showing [title]. */
    fun rowButton(title: String, desc: String) = tap(compose.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(title))))

    /** Opens the "Actions" menu of the row [title] and picks [item]. */
    fun rowMenu(title: String, item: String) {
        rowButton(title, "Actions")
        click(item)
    }

    fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** Imports [files] through the Library's picker; returns the summary the snackbar shows. */
    fun importFiles(vararg files: File): String {
        waitText("Titres")
        clickDesc("Ajouter des fichiers")
        Host.answerPicker(compose.activity, *files.map(Uri::fromFile).toTypedArray())
        waitText("Importé", substring = true)
        return compose.onNodeWithText("Importé", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
    }

    /** Titles of the given rows, in the order they are shown, leaving out those not shown. */
    fun shownOrder(vararg titles: String): List<String> = titles.filter { shown(it) }
        .sortedBy { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }

    fun queueTitles(): List<String> {
        val byId = tracks().associateBy { it.id }
        return PlayerController.getInstance(Host.app).uiState.value.queueIds.map { byId[it]?.title ?: "?" }
    }

    fun waitQueue(vararg titles: String) = until("queue ${titles.toList()}, have ${queueTitles()}") { queueTitles() == titles.toList() }

    fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.mainClock.advanceTimeBy(1000)
    }

    private fun SemanticsNodeInteraction.isDisplayedNow() =
        runCatching { assertIsDisplayed() }.isSuccess
}
