package com.elvibex.android

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elvibex.android.utils.FileUtils
import com.garrerex.chromakey.ChromaKeyActivityBridge
import com.garrerex.chromakey.ChromaKeyRenderer
import com.elvibex.android.ui.MainActivity
import com.elvibex.mediaserver.MediaServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app as Android starts it (ElvibexApplication, then MainActivity), pointed at a media-server
 * stand-in serving a catalogue each test makes: media/Nature (forest.png, river.mp4) and
 * music/Calm (rain.mp3, wind.mp3).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()

    lateinit var catalogue: File
    lateinit var server: MediaServer

    @Before
    fun startServer() {
        catalogue = folder.newFolder("catalogue")
        val nature = File(catalogue, "media/Nature").apply { mkdirs() }
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", File(nature, "forest.png"))
        File(nature, "river.mp4").writeBytes(ByteArray(3000) { it.toByte() })
        val calm = File(catalogue, "music/Calm").apply { mkdirs() }
        File(calm, "rain.mp3").writeBytes(ByteArray(2000) { it.toByte() })
        File(calm, "wind.mp3").writeBytes(ByteArray(1000) { it.toByte() })
        server = MediaServer(catalogue).start().useAsProxy()
    }

    @After
    fun stopServer() {
        server.stop()
        stopKoin()
    }

    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Opens a panel with its button, then its first category; returns the category's screen.
     */
    fun openFirstCategory(activity: MainActivity, buttonId: Int, containerId: Int): Fragment {
        activity.findViewById<View>(buttonId).performClick()
        val categories = activity.findViewById<View>(containerId).findViewById<RecyclerView>(R.id.contentRV)
        idleUntil { categories.childCount > 0 }
        categories.getChildAt(0).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(containerId)?.view?.findViewById<View>(R.id.viewPager) != null }
        return activity.supportFragmentManager.findFragmentById(containerId)!!
    }

    /**
     * The rows of a category screen's tab, once it shows count of them.
     */
    fun rowsOfTab(screen: Fragment, tab: Int, count: Int): List<View> {
        screen.requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab, false)
        var rows: RecyclerView? = null
        idleUntil {
            rows = screen.childFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById(R.id.recyclerView_main)
            rows?.childCount == count
        }
        return (0 until count).map { rows!!.getChildAt(it) }
    }

    val MainActivity.bridge: ChromaKeyActivityBridge get() = field(this, "bridge")

    val MainActivity.renderer: ChromaKeyRenderer get() = field(bridge, "renderer")

    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * Puts a copy of a catalogue file where the app keeps its downloads, as if it were downloaded.
     */
    fun preDownload(path: String): File =
        File(catalogue, path).copyTo(File(FileUtils.getVideoSavePath(), File(path).name))

    /**
     * Runs the main thread and the app's background threads for half a second.
     */
    fun settle() {
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
    }

    /**
     * Runs the main thread (and lets the app's background threads work) until condition holds.
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }
}
