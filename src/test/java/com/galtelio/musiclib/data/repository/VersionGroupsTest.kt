package com.galtelio.musiclib.data.repository

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.library.LibraryAppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A tall screen, so the Library's floating buttons do not cover the rows' menus. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class VersionGroupsTest : LibraryAppTest() {
    private fun versions(title: String) = track(title).let { it.versionGroupId to it.versionLabel }

    @Test
    fun createLinkRenameAndLeaveAVersionGroupFromTheLibrary() {
        importFiles(*threeSongs())
        until("snackbar gone") { !shown("Importé", substring = true) }
        rowMenu("Aube", "Versions")
        field("Ce qui distingue cette prise").performTextInput("Démo")
        click("Créer un groupe de versions")
        until("group") { versions("Aube").first != null }
        click("Fermer")
        val group = versions("Aube").first
        assertEquals("Démo", versions("Aube").second)

        rowMenu("Brume", "Versions")
        compose.onNode(hasText("Aube") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        until("link") { versions("Brume") == group to null }

        compose.activityRule.scenario.recreate()
        waitText("Cendre")
        rowMenu("Brume", "Versions")
        waitText("2 prise(s) dans ce groupe :")
        field("Libellé de cette prise").performTextReplacement("Live")
        click("Renommer")
        until("rename") { versions("Brume") == group to "Live" }
        click("Quitter ce groupe de versions")
        until("leave") { versions("Brume") == null to null }
        assertEquals(group to "Démo", versions("Aube"))
    }
}
