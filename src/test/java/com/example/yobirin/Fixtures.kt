/*
 * Shared helpers for the Robolectric tests: they reset or reuse the database singleton, launch the
 * app with permissions granted, pump the main looper until a condition holds, register events the
 * way the import does, and fill the stub calendar provider. Reflection reaches the singleton's
 * private `instance` field and its open helper's `context`, so a database that the app's startup
 * already built for this test can be told apart from one left by an earlier test. `launchApp`
 * records every scenario it starts, and `closeApps` must run after each test to close them.
 * `putEvent` needs `calendar()` to have registered the stub provider first.
 */
package com.example.yobirin

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import android.provider.CalendarContract
import androidx.test.core.app.ActivityScenario
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import stubs.CalendarStubProvider
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking

/** Test helpers: the database singleton of a fresh app, and events put into the calendar stand-in. */
object Fixtures {
    /** Robolectric keeps static state between tests: drop the previous test's database instance. */
    fun freshDatabase(context: Context): RegisteredEventDatabase {
        // The app's start (the calendar follow, on its own thread) may already have built this test's database, opened
        // or not yet: it is kept, as closing it under that work leaves a second instance that locks the file.
        val current = RegisteredEventDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as RegisteredEventDatabase?
        val builtFor = current?.openHelper?.let { helper -> helper.javaClass.getDeclaredField("context").apply { isAccessible = true }.get(helper) }
        // Robolectric gives each test its own Application, so an instance built for this very
        // application context belongs to the current test and is handed back unchanged.
        if (builtFor === context.applicationContext) return current
        // Otherwise the instance belongs to an earlier test, or there is none; it is closed and
        // cleared so `getInstance` builds a new one.
        dropDatabaseInstance()
        return RegisteredEventDatabase.getInstance(context)
    }

    fun dropDatabaseInstance() {
        val field = RegisteredEventDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as RegisteredEventDatabase?)?.close()
        // Clearing the static field is what makes the next `getInstance` build again; closing
        // alone would leave a closed instance in place.
        field.set(null, null)
    }

    /** Starts the app as a user who allowed notifications and exact alarms (and the calendar, unless told not to). */
    fun launchApp(context: Context, calendarAllowed: Boolean = true): ActivityScenario<MainActivity> {
        // Grants are made on the shadow application, so the app sees them as already given and no
        // permission dialog appears.
        val app = shadowOf(context.applicationContext as Application)
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        if (calendarAllowed) app.grantPermissions(Manifest.permission.READ_CALENDAR)
        // Without this, the shadow alarm manager reports that exact alarms are not allowed.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Each scenario is recorded so `closeApps` can close it after the test.
        return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    }

    /**
     * Shared by every test in the process; `closeApps` empties it.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    /** Closes what launchApp started, so no screen of one test keeps running into the next. */
    fun closeApps() {
        launched.forEach { it.close() }
        launched.clear()
    }

    /** Runs the main looper until [condition] holds (receivers and renders finish on other threads); fails after 10 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Deadline ten seconds from now; the loop below keeps pumping until then.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling runs the callbacks posted to the main looper, including those that other
            // threads have just handed back.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is checked once more after the last idle before the timeout fails the
            // test.
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // A short pause gives the background threads time to move on between polls.
            Thread.sleep(20)
        }
    }

    /** Registers events as the import does: rows into the database, then the scheduler. */
    fun register(context: Context, vararg events: CalendarEvent): List<RegisteredEvent> = runBlocking {
        // Conversion uses the current time; `!!` fails the helper if an event cannot be
        // registered.
        val rows = events.map { it.toRegisteredEvent(System.currentTimeMillis())!! }
        RegisteredEventDatabase.getInstance(context).registeredEventDao().insertAll(rows)
        // The rows built above are scheduled directly, not read back from the database, and the
        // ids that `insertAll` returns are not checked.
        ReminderScheduler.scheduleAll(context, rows)
        rows
    }

    /**
     * Serves the stub under the authority used by the CalendarContract URIs, so the app's calendar
     * queries reach it.
     */
    fun calendar() = Robolectric.setupContentProvider(CalendarStubProvider::class.java, "com.android.calendar")

    /** Puts an event into the calendar stand-in: "2026-12-20T10:00" is a one-hour event, "2026-12-24" all day. Returns its id. */
    fun putEvent(context: Context, title: String, whenText: String): Long {
        val resolver = context.contentResolver
        // Reuses the first calendar if there is one, so repeated calls put every event into the
        // same calendar; otherwise it inserts one and takes its id from the returned URI.
        val calendarId = resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)!!
            .use { if (it.moveToFirst()) it.getLong(0) else null }
            ?: resolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Calendar")
                put(CalendarContract.Calendars.ACCOUNT_NAME, "user@example.com")
                put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google")
                put(CalendarContract.Calendars.OWNER_ACCOUNT, "user@example.com")
            })!!.lastPathSegment!!.toLong()
        // Text without a time part, such as a plain ISO date, counts as an all-day event.
        val allDay = !whenText.contains('T')
        // All-day events begin at UTC midnight, while timed events are read in the device's zone;
        // a time of 10:00 becomes 10:00 local.
        val begin = if (allDay) LocalDate.parse(whenText).atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
        else LocalDateTime.parse(whenText).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        return resolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DTSTART, begin)
            // All-day events last 86_400_000 ms, one day; timed events last 3_600_000 ms, one
            // hour.
            put(CalendarContract.Events.DTEND, begin + if (allDay) 86_400_000L else 3_600_000L)
            put(CalendarContract.Events.ALL_DAY, if (allDay) 1 else 0)
            // The zone is stored to match how the begin time was computed: UTC for all-day events,
            // the device zone otherwise.
            put(CalendarContract.Events.EVENT_TIMEZONE, if (allDay) "UTC" else ZoneId.systemDefault().id)
        })!!.lastPathSegment!!.toLong()
    }
}
