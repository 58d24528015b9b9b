/*
 * Exercises voice memos and version groups through MainActivity's UI, then checks the results in
 * the repository. Helpers step frames by hand instead of waiting for idle: step advances the UI
 * clock and the host together, until repeats step until a condition holds, and click, waitText and
 * rowMenu are built on those two. The memo tests grant or deny the microphone through
 * Robolectric's shadow application, and the version test imports two files directly before working
 * in the dialogs.
 */
package com.galtelio.musiclib.data

import android.Manifest
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.data.importer.TrackImporter
import com.galtelio.musiclib.data.repository.MusicRepository
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.host.HostRule
import com.galtelio.musiclib.ui.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Voice memos and version groups, from MainActivity's Library (a tall screen, so no button covers the rows). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h891dp")
class LibraryDataAppTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    /**
     * These getters look the singleton and the directory up on each use rather than caching them.
     */
    private val repo get() = MusicRepository.getInstance(Host.app)
    private val musicDir get() = File(Host.app.filesDir, "music")
    private fun tracks() = runBlocking { repo.observeAllTracks().first() }
    /**
     * single fails unless exactly one track has that title; the result pairs the version group id
     * with the version label.
     */
    private fun versions(title: String) = tracks().single { it.title == title }.let { it.versionGroupId to it.versionLabel }

    /** A few frames without waiting for idle: a dialog's text field keeps an idle wait busy while it settles. */
    private fun step() {
        // 25 frames, each followed by 20 ms on the host, so one step moves the host 500 ms;
        // autoAdvance is switched back on afterwards.
        compose.mainClock.autoAdvance = false
        repeat(25) {
            compose.mainClock.advanceTimeByFrame()
            Host.advance(20)
        }
        compose.mainClock.autoAdvance = true
    }

    private fun until(what: String, condition: () -> Boolean) {
        // A 20 s wall-clock limit; check throws with a message naming what was awaited.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still waiting for $what" }
            step()
        }
    }

    private fun waitText(text: String, substring: Boolean = false) =
        until(text) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        // onNodeWithText below needs exactly one exact match, so the label must be unique on
        // screen when clicked.
        waitText(text)
        compose.onNodeWithText(text).performClick()
        step()
    }

    private fun rowMenu(title: String, item: String) {
        // Picks the Actions button that sits under a node carrying the track title, so each row's
        // menu is reached by its title.
        compose.onNode(hasContentDescription("Actions") and hasAnyAncestor(hasText(title))).performClick()
        step()
        click(item)
    }

    private fun startRecording() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        waitText("Titres")
        compose.onNodeWithContentDescription("Dictaphone").performClick()
        step()
        click("● Enregistrer")
        // Substring match, since the status label holds more than this text.
        waitText("Enregistrement…", substring = true)
    }

    @Test
    fun voiceMemoRecordPauseResumeStopAndSaveGivesATrackTaggedIdee() {
        startRecording()
        click("⏸ Pause")
        waitText("En pause…", substring = true)
        click("▶ Reprendre")
        click("■ Stop")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Mémo test")
        // Exact match, so this finds the dialog's plain Enregistrer button and not the ●
        // Enregistrer label.
        click("Enregistrer")
        until("memo") { tracks().isNotEmpty() }
        val memo = tracks().single()
        waitText("Mémo test")
        assertEquals("Mémo test", memo.title)
        // The memo is tagged with the genre Idée, and its file is the only one in the music
        // directory.
        assertEquals("Idée" to musicDir.listFiles()!!.single().path, memo.genre to memo.filePath)
    }

    @Test
    fun voiceMemoDeniedPermissionAsksForTheMicAndCancellingLeavesNothing() {
        shadowOf(Host.app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        waitText("Titres")
        compose.onNodeWithContentDescription("Dictaphone").performClick()
        step()
        waitText("Autoriser le micro")
        click("Annuler")

        // Refusing the prompt first, then recording and cancelling, must leave no file and no
        // track.
        startRecording()
        click("Annuler")
        assertEquals(emptyList<String>(), musicDir.list().orEmpty().toList())
        assertEquals(emptyList<Any>(), tracks())
    }

    @Test
    fun versionsCreateLinkRenameAndLeaveAGroup() {
        val dir = File(Host.app.cacheDir, "in")
        runBlocking { TrackImporter(Host.app, repo).importUris(listOf(Host.mp3(dir, "a.mp3", title = "Aube"), Host.mp3(dir, "b.mp3", title = "Brume")).map(Uri::fromFile)) }
        waitText("Brume")
        rowMenu("Aube", "Versions")
        compose.onNode(hasSetTextAction() and hasText("Ce qui distingue cette prise")).performTextReplacement("Démo")
        click("Créer un groupe de versions")
        // Creating a group stores Démo as Aube's label and gives Aube a non-null group id.
        until("group") { versions("Aube").first != null }
        click("Fermer")
        val group = versions("Aube").first
        assertEquals("Démo", versions("Aube").second)

        rowMenu("Brume", "Versions")
        // Choosing Aube in Brume's dialog links Brume into Aube's group with no label of its own.
        compose.onNode(hasText("Aube") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        step()
        until("link") { versions("Brume") == group to null }

        // Recreating the activity checks that the group, now listed with two takes, is read back
        // after a configuration change.
        compose.activityRule.scenario.recreate()
        waitText("Brume")
        rowMenu("Brume", "Versions")
        waitText("2 prise(s) dans ce groupe :")
        compose.onNode(hasSetTextAction() and hasText("Libellé de cette prise")).performTextReplacement("Live")
        click("Renommer")
        until("rename") { versions("Brume") == group to "Live" }
        click("Quitter ce groupe de versions")
        // Leaving clears both group and label for Brume, while Aube keeps the group and its Démo
        // label.
        until("leave") { versions("Brume") == null to null }
        assertEquals(group to "Démo", versions("Aube"))
    }
}
