/*
 * The host's part of running the app under Robolectric, standing in for what a device gives it:
 * - the MP3 decoder: Robolectric has none, so a stand-in codec turns each MP3 frame into silence;
 * - the system binding the playback service: the app's own PlaybackService, bound for its MediaController;
 * - the document pickers: answered with the file URIs a test or the start gives (answerPicker);
 * - MediaStore: MediaStoreStandIn lists given files as the device's music;
 * - the microphone: MicrophoneStandIn (robolectric.properties) writes a recording where MediaRecorder records.
 * The app's own code creates and joins everything else. HostRule also clears the app's singletons after
 * each test, as a new process would.
 */
package com.galtelio.musiclib.host

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ProviderInfo
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.galtelio.musiclib.playback.PlaybackService
import com.galtelio.musiclib.ui.MainActivity
import com.mpatric.mp3agic.ID3v24Tag
import com.mpatric.mp3agic.Mp3File
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object Host {
    private const val DECODER = "host.mp3.silence"

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Registers the stand-in MP3 decoder: every input buffer gives one frame (1152 stereo samples) of silence. */
    fun registerMp3Decoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG) }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(DECODER).setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format).setIsEncoder(false).build()
            ).build()
        )
        ShadowMediaCodec.addDecoder(DECODER, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(1152 * 4))
        })
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /** Creates the app's PlaybackService and answers the MediaController's bind with it. */
    fun bindPlaybackService(): ServiceController<PlaybackService> {
        val service = Robolectric.buildService(PlaybackService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
        return service
    }

    /** The intent a launcher sends, or, given a file, the one a file manager sends to open it. */
    fun startIntent(audio: File? = null): Intent =
        if (audio == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        else Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(audio), "audio/mpeg").setClass(app, MainActivity::class.java)

    /** Answers the picker the activity opened last (document, content or backup picker) with these URIs. */
    fun answerPicker(activity: Activity, vararg uris: Uri) {
        val shadow = shadowOf(activity)
        val request = checkNotNull(shadow.nextStartedActivityForResult) { "no picker is open" }
        val data = Intent()
        if (request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
            data.clipData = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        } else {
            data.data = uris.first()
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /** Makes the device's MediaStore list these files as music. */
    fun mediaStore(vararg files: File) {
        MediaStoreStandIn.files = files.toList()
        Robolectric.buildContentProvider(MediaStoreStandIn::class.java)
            .create(ProviderInfo().apply { authority = "media" })
    }

    /** A real 3 s MP3 (a tone) named [name] in [dir], with the given ID3v2 tags and cover if any. */
    fun mp3(
        dir: File, name: String, title: String? = null, artist: String? = null, album: String? = null,
        genre: String? = null, year: String? = null, track: String? = null, cover: ByteArray? = null,
    ): File {
        dir.mkdirs()
        val plain = File(dir, "$name.plain")
        javaClass.getResourceAsStream("/tone.mp3")!!.use { input -> plain.outputStream().use { input.copyTo(it) } }
        val out = File(dir, name)
        if (title == null && artist == null && album == null && genre == null && year == null && track == null && cover == null) {
            plain.renameTo(out)
            return out
        }
        val mp3 = Mp3File(plain)
        mp3.id3v2Tag = ID3v24Tag().apply {
            title?.let { this.title = it }
            artist?.let { this.artist = it }
            album?.let { this.album = it }
            genre?.let { genreDescription = it }
            year?.let { this.year = it }
            track?.let { this.track = it }
            cover?.let { setAlbumImage(it, "image/png") }
        }
        mp3.save(out.absolutePath)
        plain.delete()
        return out
    }

    /** Lets [ms] of device time pass on the main looper in small steps, so playback threads keep up. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(1)
            left -= 10
        }
    }

    /** Clears the app's process-wide singletons, as a new process would start without them. */
    fun resetSingletons() {
        for (name in SINGLETONS) {
            val type = runCatching { Class.forName(name) }.getOrNull() ?: continue
            val field = type.declaredFields.firstOrNull { it.name.equals("instance", ignoreCase = true) && it.type == type } ?: continue
            field.isAccessible = true
            (field.get(null) as? androidx.room.RoomDatabase)?.close()
            field.set(null, null)
        }
    }

    private val SINGLETONS = listOf(
        "com.galtelio.musiclib.data.db.AppDatabase",
        "com.galtelio.musiclib.data.repository.MusicRepository",
        "com.galtelio.musiclib.data.achievements.AchievementsManager",
        "com.galtelio.musiclib.playback.PlayerController",
        "com.galtelio.musiclib.ui.theme.SkinManager",
    )
}

/** Sets up the host before the app starts (put it outside the compose rule) and takes it down after the test. */
class HostRule : ExternalResource() {
    var service: ServiceController<PlaybackService>? = null

    override fun before() {
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        Host.registerMp3Decoder()
        service = Host.bindPlaybackService()
    }

    override fun after() {
        service?.destroy()
        Host.resetSingletons()
    }
}
