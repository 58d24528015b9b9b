package com.galtelio.musiclib.data.memo

import android.Manifest
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtelio.musiclib.host.Host
import com.galtelio.musiclib.library.LibraryAppTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VoiceMemoTest : LibraryAppTest() {
    private val musicDir get() = File(Host.app.filesDir, "music")

    private fun startRecording() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        waitText("Titres")
        clickDesc("Dictaphone")
        click("● Enregistrer")
        waitText("Enregistrement…", substring = true)
    }

    @Test
    fun recordPauseResumeStopAndSaveGivesATrackTaggedIdee() {
        startRecording()
        click("⏸ Pause")
        waitText("En pause…", substring = true)
        click("▶ Reprendre")
        click("■ Stop")
        field("Nom du mémo").performTextReplacement("Mémo test")
        click("Enregistrer")
        waitText("Mémo test")
        val memo = track("Mémo test")
        assertEquals("Idée" to musicDir.listFiles()!!.single().path, memo.genre to memo.filePath)
    }

    @Test
    fun deniedPermissionAsksForTheMicAndCancellingLeavesNothing() {
        shadowOf(Host.app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        waitText("Titres")
        clickDesc("Dictaphone")
        waitText("Autoriser le micro")
        click("Annuler")

        startRecording()
        click("Annuler")
        compose.waitForIdle()
        assertEquals(emptyList<String>(), musicDir.list().orEmpty().toList())
        assertEquals(emptyList<Any>(), tracks())
    }
}
