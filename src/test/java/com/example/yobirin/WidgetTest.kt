/*
 * Checks the home-screen widget end to end under Robolectric. A widget is bound to
 * NextEventWidgetProvider and sent its update broadcast, and the test then polls the views
 * Robolectric inflated from the widget's RemoteViews until the expected text appears. Rendering
 * runs in coroutines of NextEventWidgetUpdates.scope, so every check waits instead of reading at
 * once. The @After step joins those coroutines before the next test's @Before resets the database.
 */
package com.example.yobirin

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Getters, so each use fetches the current manager and the database instance freshApp left in
     * place.
     */
    private val widgets get() = AppWidgetManager.getInstance(context)
    private val dao get() = RegisteredEventDatabase.getInstance(context).registeredEventDao()
    private val hour = 3_600_000L

    @Before fun freshApp() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        Fixtures.freshDatabase(context)
    }

    /** Renders still due when a test ends would read a database the next test closes: let them finish. */
    @After fun letRendersFinish() = runBlocking {
        // refreshVersionsSync makes Room deliver pending table changes now, so renders those
        // writes trigger are already launched when the jobs are joined; the call blocks, hence the
        // IO dispatcher.
        withContext(Dispatchers.IO) { RegisteredEventDatabase.getInstance(context).invalidationTracker.refreshVersionsSync() }
        // Joins the scope's children present at this moment.
        NextEventWidgetUpdates.scope.coroutineContext.job.children.forEach { it.join() }
    }

    /** A one-hour event at 10:00 on today + [days]. */
    private fun event(eventId: Long, days: Long, title: String): CalendarEvent {
        // Local 10:00: days = 3 gives 10:00 three days from today, ending one hour later at 11:00.
        val begin = LocalDate.now().plusDays(days).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        return CalendarEvent(1, eventId, begin, begin + hour, title, false)
    }

    private fun register(vararg events: CalendarEvent) = Fixtures.register(context, *events)

    /** A launcher binds a new widget to the provider; the system then sends the provider its update broadcast. */
    private fun addWidget(): Int {
        // Binding fails unless the shadow is told binding is allowed.
        shadowOf(widgets).setAllowedToBindAppWidgets(true)
        val provider = ComponentName(context, NextEventWidgetProvider::class.java)
        // A fixed id, as each test binds a single widget.
        val id = 7
        widgets.bindAppWidgetIdIfAllowed(id, provider)
        // Addressed to the provider by component, so only it receives the update for id 7.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    /**
     * getViewFor gives the view last rendered for the widget, or null before any render, so this
     * returns null rather than throwing while nothing is drawn.
     */
    private fun text(id: Int, view: Int) = shadowOf(widgets).getViewFor(id)?.findViewById<TextView>(view)?.text?.toString()

    private fun waitForTitle(id: Int, title: String) = Fixtures.waitFor("the widget to show $title") { text(id, R.id.widget_title) == title }

    @Test fun showsTheEarliestEventWithItsDateAndTimingAndHowManyMore() {
        // Dentist, three days ahead, is the earliest of days 5, 3 and 4, so it is shown and the
        // other two make +2 more; the destructuring takes Dentist, the second event, for its begin
        // time.
        val (_, dentist) = register(event(1, 5, "Lunch"), event(2, 3, "Dentist"), event(3, 4, "Gym"))
        val id = addWidget()
        waitForTitle(id, "Dentist")
        assertEquals("Next event", text(id, R.id.widget_heading))
        assertEquals(DateTimeFormatter.ofPattern("M/d HH:mm", Locale.US).format(Instant.ofEpochMilli(dentist.beginMillis).atZone(ZoneId.systemDefault())), text(id, R.id.widget_date))
        // Both reminders are on as registered, and the timing line names them together.
        assertEquals("Day before and 30-min alarm", text(id, R.id.widget_timing))
        assertEquals("+2 more", text(id, R.id.widget_count))
    }

    @Test fun showsTheEmptyTextWithNoEvents() {
        val id = addWidget()
        waitForTitle(id, "No events registered")
        // With no events the timing and count views are blank, not missing.
        assertEquals("", text(id, R.id.widget_timing))
        assertEquals("", text(id, R.id.widget_count))
    }

    @Test fun followsRegisteringEditingAndDeletingAnEvent() = runBlocking {
        val id = addWidget()
        waitForTitle(id, "No events registered")
        val event = register(event(1, 3, "Dentist")).single()
        waitForTitle(id, "Dentist")
        // The edit dialog turns the 30-minute alarm off.
        saveEventOptions(dao, event, dayBefore = true, alarm = false, sound = true, vibration = true, context, mutableStateOf(event))
        Fixtures.waitFor("the timing to change") { text(id, R.id.widget_timing) == "Reminder the day before" }
        // Removing the only event must bring the empty text back.
        removeRegisteredEvent(dao, event, context)
        waitForTitle(id, "No events registered")
    }

    @Test fun tapOpensTheApp() {
        val id = addWidget()
        waitForTitle(id, "No events registered")
        // Clicking the root fires the pending intent set on it; Robolectric records the activity
        // it starts instead of launching it.
        shadowOf(widgets).getViewFor(id)!!.findViewById<View>(R.id.widget_root)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(context as Application).nextStartedActivity.component!!.className)
    }
}
