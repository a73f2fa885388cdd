/*
 * Drives the import flow and the home-row actions through the UI, and checks both the screen text
 * and the alarms that the shadow alarm manager records. Events go into the stub calendar at 10:00
 * local on days after today, or straight into the database through `Fixtures.register`, and each
 * registered timed event is expected to produce two alarms: one 24 hours and one 30 minutes before
 * it begins. Background work (Room, the calendar read, rescheduling) finishes on other threads, so
 * every check waits through `Fixtures.waitFor` instead of asserting at once. The last test calls
 * `registerImportedEvents` directly to check which message explains an empty registration.
 */
package com.example.yobirin

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ImportTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun closeApp() = Fixtures.closeApps()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each read takes the alarm manager shadow anew.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val hour = 3_600_000L
    /**
     * Taken once when the test instance is created, so every offset in a test counts from the same
     * day.
     */
    private val today = LocalDate.now()

    /**
     * Epoch milliseconds of 10:00 local time on `today` plus the given number of days.
     */
    private fun tenOClock(days: Long) = today.plusDays(days).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Puts a one-hour event at 10:00 on today + [days] into the calendar stand-in; returns its begin time. */
    private fun put(title: String, days: Long): Long {
        // The date text plus "T10:00" makes `putEvent` parse a timed event in the device zone,
        // which is the same instant `tenOClock` returns.
        Fixtures.putEvent(context, title, "${today.plusDays(days)}T10:00")
        return tenOClock(days)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Waits for the app's background work (Room, the calendar read) to show [text]. */
    private fun waitFor(text: String) = Fixtures.waitFor(text) {
        rule.waitForIdle()
        // Matches on a substring because row lines join date, time and reminder states into one
        // text.
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForAlarms(triggers: Set<Long>) {
        // Polls until the set of trigger times equals the expected set exactly.
        Fixtures.waitFor("alarms at $triggers") { rule.waitForIdle(); alarms.scheduledAlarms.map { it.triggerAtTime }.toSet() == triggers }
        // The count check also catches two alarms at the same time, which the set comparison alone
        // would merge.
        assertEquals(triggers.size, alarms.scheduledAlarms.size)
    }

    /** Taps a date field and picks [date] in its date picker. */
    private fun pick(field: String, date: LocalDate) {
        click(field)
        // The dialog that the tapped field opened is the latest one Robolectric has recorded.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker counts months from zero, hence the minus one.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog's result reach the screen's state before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds the toggle whose sibling carries the event title; the unmerged tree is searched so the
     * title and the toggle are separate nodes.
     */
    private fun checkBox(title: String) = rule.onNode(isToggleable() and hasAnySibling(hasText(title)), useUnmergedTree = true)

    /**
     * Example: an event at 10:00 three days ahead gives 10:00 two days ahead and 9:30 on its own
     * day.
     */
    private fun twoAlarms(begin: Long) = setOf(begin - 24 * hour, begin - hour / 2)

    /** Registers "Dentist" in three days as the import screen does, starts the app and returns the event's begin time. */
    private fun startWithDentist(): Long {
        val begin = tenOClock(3)
        Fixtures.freshDatabase(context)
        // The event is registered through the database and the scheduler, not the UI, so alarm
        // setup does not depend on the import screen.
        Fixtures.register(context, CalendarEvent(1, 1, begin, begin + hour, "Dentist", false))
        Fixtures.launchApp(context)
        // The two alarms must be in place before a test changes anything.
        waitForAlarms(twoAlarms(begin))
        return begin
    }

    @Test fun showsTheCalendarEventsOfTheChosenRangeOnly() {
        Fixtures.freshDatabase(context)
        Fixtures.calendar()
        put("Dentist", 3)
        Fixtures.launchApp(context)
        click("Add events from calendar")
        // The first load uses the default range, which includes the event three days ahead.
        click("Load events")
        waitFor("Dentist")
        // Moving the start past day three leaves the event out of the range.
        pick("Start date", today.plusDays(4))
        click("Load events")
        waitFor("No events in this period.")
        rule.onNodeWithText("Dentist").assertDoesNotExist()
    }

    @Test fun showsTheMessagesOfAnInvalidRangeAndADeniedPermission() {
        Fixtures.freshDatabase(context)
        Fixtures.calendar()
        val scenario = Fixtures.launchApp(context, calendarAllowed = false)
        click("Add events from calendar")
        // An end date before today's start date must show the error and disable loading.
        pick("End date", today.minusDays(1))
        rule.onNodeWithText("The end date must not be before the start date.").assertExists()
        rule.onNodeWithText("Load events").assertIsNotEnabled()

        pick("End date", today.plusDays(7))
        click("Load events")
        // The calendar grant was withheld, so loading asks for it; the denial is fed back by hand
        // as the user's answer.
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        rule.onNodeWithText("Calendar access is not allowed.").assertExists()
        rule.onNodeWithText("Open app settings").assertExists()
    }

    @Test fun registersTheTwoSelectedEventsAndSetsTheirAlarms() {
        Fixtures.freshDatabase(context)
        Fixtures.calendar()
        val dentist = put("Dentist", 3)
        val lunch = put("Lunch", 4)
        put("Meeting", 5)
        Fixtures.launchApp(context)
        click("Add events from calendar")
        click("Load events")
        // The event put in last is awaited, so all three are listed before any box is ticked.
        waitFor("Meeting")
        checkBox("Dentist").performClick()
        checkBox("Lunch").performClick()
        // The button label counts the ticked events.
        click("Register selected (2)")

        waitFor("Day before: on · 30-min alarm: on")
        rule.onAllNodesWithText("Day before: on · 30-min alarm: on", substring = true).assertCountEquals(2)
        rule.onNodeWithContentDescription("Reminders and alarms for Dentist").assertIsOn()
        rule.onNodeWithContentDescription("Reminders and alarms for Lunch").assertIsOn()
        // The event left unticked is not registered, so it has no home row.
        rule.onNodeWithText("Meeting").assertDoesNotExist()
        // Two alarms for each of the two registered events, four in all.
        waitForAlarms(twoAlarms(dentist) + twoAlarms(lunch))
    }

    @Test fun theRowSwitchTurnsTheAlarmsOffAndOn() {
        val begin = startWithDentist()
        val switch = rule.onNodeWithContentDescription("Reminders and alarms for Dentist")
        // Switching off turns both reminders off and is expected to cancel both alarms.
        switch.performClick()
        waitFor("Day before: off · 30-min alarm: off")
        switch.assertIsOff()
        waitForAlarms(emptySet())

        // Switching on again must restore both alarms at their original times.
        switch.performClick()
        waitFor("Day before: on · 30-min alarm: on")
        switch.assertIsOn()
        waitForAlarms(twoAlarms(begin))
    }

    @Test fun deleteAsksFirstThenRemovesTheRowAndItsAlarms() {
        startWithDentist()
        rule.onNodeWithContentDescription("Delete Dentist").performClick()
        rule.onNodeWithText("Delete registration?").assertExists()
        // While the dialog is open, nothing has been deleted and both alarms remain.
        assertEquals(2, alarms.scheduledAlarms.size)
        click("Delete")
        waitFor("No alarms registered.")
        rule.onNodeWithText("Dentist").assertDoesNotExist()
        waitForAlarms(emptySet())
    }

    @Test fun savedAlarmSettingsChangeTheRowAndTheAlarms() {
        val begin = startWithDentist()
        click("Dentist")
        waitFor("Edit alarm")
        rule.onNodeWithText("Set").assertExists()
        // Index 1 is the 30-minute alarm; tapping it turns that alarm off in the editor.
        rule.onAllNodes(isToggleable())[1].performClick() // day before, 30-minute alarm, sound, vibration
        click("Save")
        waitFor("Day before: on · 30-min alarm: off")
        // After saving, only the day-before alarm remains.
        waitForAlarms(setOf(begin - 24 * hour))
    }

    @Test fun registrationSaysWhyNothingWasRegistered() = runBlocking {
        val dao = Fixtures.freshDatabase(context).registeredEventDao()
        Fixtures.calendar()
        val now = System.currentTimeMillis()
        // Begins ten minutes from now, inside the 30 minutes before its start.
        val soon = CalendarEvent(1, 1, now + 10 * 60_000, now + hour, "Soon", false)
        val later = CalendarEvent(1, 2, now + 48 * hour, now + 49 * hour, "Later", false)
        // The later event is already stored, so importing it again must be reported as a
        // duplicate.
        dao.insertAll(listOf(later.toRegisteredEvent(now)!!))
        for ((event, message) in listOf(soon to R.string.events_expired_before_registration, later to R.string.events_already_registered)) {
            val shown = mutableStateOf(true)
            val info = mutableStateOf<String?>(null)
            // Each event is offered alone and selected by its identity; `shown` and `info` receive
            // what the call reports.
            registerImportedEvents(dao, context, mutableStateOf(listOf(event)), mutableStateOf(setOf(event.identity)),
                mutableStateOf(true), shown, info)
            assertEquals(context.getString(message), info.value)
            // The call leaves `shown` true after its message.
            assertTrue(shown.value)
        }
        // Neither call added a row: only the event stored beforehand is in the database.
        assertEquals(listOf("Later"), dao.getAll().map { it.title })
    }
}
