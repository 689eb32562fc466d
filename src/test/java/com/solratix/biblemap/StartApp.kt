package com.solratix.biblemap

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): Robolectric stands in for the Android
 * device. It launches MainActivity as Android would, waits until the board shows the start topic,
 * and saves what the window shows to target/biblemap.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = AppRule()

    @get:Rule
    val rules: RuleChain = app.chain

    @Test
    fun start() {
        app.compose.waitUntil(20_000) {
            app.compose.onAllNodes(hasText("Couldn't load", substring = true) or hasText("1 John 4:8"))
                .fetchSemanticsNodes().isNotEmpty()
        }
        app.compose.waitForIdle()
        val view = app.compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/biblemap.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
