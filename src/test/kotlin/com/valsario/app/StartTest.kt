/*
 * Checks the first screen at a fixed phone size with native graphics: home shows the seeded
 * listings and its labels, a screenshot of it is saved as a PNG, and a crash caught on one launch
 * is reported on the next until dismissed.
 */
package com.valsario.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsProperties
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: the app opens on home with the seeded listings; a saved crash report comes first. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartTest : AppTest() {
    @Test fun opensOnHomeWithListingsAndSavesScreenshot() {
        launch()
        waitFor("Sunny 2BHK Flat near Bus Stand")
        // Collects every node's text; a node may hold several strings, so they are flattened into
        // one list.
        val texts = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
        println("First screen:\n" + texts.joinToString("\n"))
        assertTrue(texts.containsAll(listOf("Saved", "Post", "Log in", "Any price", "₹35.0 L")))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // NATIVE graphics mode draws real pixels, so the saved PNG shows the screen as laid
            // out.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test fun crashReportShownOnNextLaunchUntilDismissed() {
        launch()
        val crash = IllegalStateException("boom in test")
        // The exception goes straight to the default handler instead of being thrown, so the crash
        // can be recorded while the test keeps running.
        scenario.onActivity { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash) }
        scenario.close()
        launch()
        waitFor("App crashed on last launch")
        waitFor("boom in test", substring = true)
        click("Dismiss")
        waitFor("Sunny 2BHK Flat near Bus Stand")
        scenario.close()
        // A third launch after Dismiss must not show the report, so dismissing has to clear it.
        launch()
        waitFor("Sunny 2BHK Flat near Bus Stand")
        assertTrue(gone("App crashed on last launch"))
    }
}
