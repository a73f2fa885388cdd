/*
 * Runs the app once for inspection rather than to assert anything. Permissions, the exact-alarm
 * grant and the calendar events are set up before MainActivity is launched, so its first screen
 * already sees them. Each requested click is followed by waiting for the UI to settle and a dump
 * of the semantics tree, and the last frame is copied into a PNG.
 */
package com.example.yobirin

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import java.io.File

/**
 * The start: runs the app under Robolectric, its host here (`mvn test -Dtest=StartApp`).
 * Options: -Dstart.events="Title@2026-12-20T10:00;Trip@2026-12-24" puts events into the calendar stand-in
 * (a date alone is an all-day event); -Dstart.clicks="Add events;Load events;check Title;Register" clicks those
 * texts in turn ("check Title" ticks the check box beside Title).
 * Notifications, exact alarms and calendar reading are allowed, as a user would allow them.
 * Prints what the screen shows after each step and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    /**
     * An empty rule launches nothing; it finds the Compose content of the activity that
     * ActivityScenario starts below.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        Fixtures.calendar()
        System.getProperty("start.events").orEmpty().split(';').filter { it.isNotBlank() }.forEach {
            // limit = 2 splits only at the first @; an entry with no @ makes the destructuring
            // fail.
            val (title, whenText) = it.trim().split('@', limit = 2)
            Fixtures.putEvent(app, title, whenText)
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        show("start")
        System.getProperty("start.clicks").orEmpty().split(';').filter { it.isNotBlank() }.forEach { text ->
            val target = text.trim()
            if (target.startsWith("check ")) {
                // The unmerged tree keeps a check box and its label as separate sibling nodes;
                // onNode fails unless exactly one toggleable node sits beside that text.
                rule.onNode(isToggleable() and hasAnySibling(hasText(target.removePrefix("check "))), useUnmergedTree = true).performClick()
            } else {
                // Clicks the first node whose text contains the target; with no match the index
                // fails.
                rule.onAllNodesWithText(target, substring = true)[0].performClick()
            }
            rule.waitForIdle()
            // waitForIdle only covers the UI; the 300 ms pause gives background work started by
            // the click time to progress before the UI settles again.
            Thread.sleep(300)
            rule.waitForIdle()
            show("after clicking \"$target\"")
        }
        lateinit var window: Window
        scenario.onActivity { window = it.window }
        val bmp = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // The copy completes on the main looper, so that looper is idled before the bitmap is
        // written; the callback's result is ignored.
        PixelCopy.request(window, bmp, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        // A relative path, resolved against the working directory of the run.
        val out = File("target/start.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }

    private fun show(step: String) {
        rule.waitForIdle()
        val shown = rule.onRoot(useUnmergedTree = true).printToString(maxDepth = 60).lines()
            .filter { line -> listOf("Text = ", "ContentDescription = ", "ToggleableState = ", "[Disabled]").any { it in line } }
        println("--- screen, $step ---\n" + shown.joinToString("\n") { it.replace(Regex("^[ |]*"), "  ") })
    }
}
