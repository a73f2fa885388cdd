package com.example.yobirin

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.CalendarStubProvider
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * The start: runs the app under Robolectric, its host here (`mvn test -Dtest=StartApp`).
 * Options: -Dstart.events="Title@2026-12-20T10:00;Trip@2026-12-24" puts events into the calendar stand-in
 * (a date alone is an all-day event); -Dstart.clicks="Add events;Load" clicks those texts in turn.
 * Prints what the screen shows after each step and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.POST_NOTIFICATIONS)
        Robolectric.setupContentProvider(CalendarStubProvider::class.java, "com.android.calendar")
        System.getProperty("start.events").orEmpty().split(';').filter { it.isNotBlank() }.forEach { putEvent(app, it.trim()) }
        show("start")
        System.getProperty("start.clicks").orEmpty().split(';').filter { it.isNotBlank() }.forEach { text ->
            rule.onAllNodesWithText(text.trim())[0].performClick()
            rule.waitForIdle()
            Thread.sleep(300)
            rule.waitForIdle()
            show("after clicking \"${text.trim()}\"")
        }
        val window = rule.activity.window
        val bmp = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bmp, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val out = File("target/start.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }

    private fun show(step: String) {
        rule.waitForIdle()
        println("--- screen, $step ---\n" + rule.onRoot(useUnmergedTree = true).printToString(maxDepth = 60))
    }

    private fun putEvent(app: Application, spec: String) {
        val resolver = app.contentResolver
        val calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)!!
        val calendarId = calendars.use { if (it.moveToFirst()) it.getLong(0) else null }
            ?: resolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Calendar")
                put(CalendarContract.Calendars.ACCOUNT_NAME, "user@example.com")
                put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google")
                put(CalendarContract.Calendars.OWNER_ACCOUNT, "user@example.com")
            })!!.lastPathSegment!!.toLong()
        val (title, whenText) = spec.split('@', limit = 2)
        val allDay = !whenText.contains('T')
        val (begin, end) = if (allDay) {
            val day = LocalDate.parse(whenText).atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
            day to day + 86_400_000L
        } else {
            val at = LocalDateTime.parse(whenText).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            at to at + 3_600_000L
        }
        resolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DTSTART, begin)
            put(CalendarContract.Events.DTEND, end)
            put(CalendarContract.Events.ALL_DAY, if (allDay) 1 else 0)
            put(CalendarContract.Events.EVENT_TIMEZONE, if (allDay) "UTC" else ZoneId.systemDefault().id)
        })
    }
}
