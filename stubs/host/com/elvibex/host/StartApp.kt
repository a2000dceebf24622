/*
 * The Android host of the README's start command, which Robolectric stands in for here: it starts
 * the app as Android does (ElvibexApplication from the manifest, then the launcher activity
 * MainActivity), with the media-server stand-in serving stubs/mediaserver/catalogue and the app
 * pointed at it as its HTTP proxy, and writes a PNG of the main screen to the path it prints.
 */
package com.elvibex.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.elvibex.android.ui.MainActivity
import com.elvibex.mediaserver.MediaServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = MediaServer(File("stubs/mediaserver/catalogue")).start().useAsProxy()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val view = activity.window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(screen))
            val png = File("target/main-screen.png").absoluteFile
            png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Main screen: $png")
        } finally {
            server.stop()
        }
    }
}
