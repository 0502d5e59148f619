package com.pelnoro

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pelnoro.home.activity.NewHomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start command (see README): opens the launcher against the stand-in server (the one
 * named by -Dpelnoro.server, else one started here) and writes a PNG of the first screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherShowsHomeScreen() {
        if (System.getProperty("pelnoro.server").isNullOrEmpty()) TestSupport.server()
        val activity = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        TestSupport.settle()
        val root = activity.window.decorView
        val w = if (root.width > 0) root.width else 480
        val h = if (root.height > 0) root.height else 800
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshotDir", "target/screenshots"), "home.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
