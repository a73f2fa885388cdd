/*
 * Renders the home screen of the launched app and checks its fixed chrome, the empty state, and
 * the text and switch of each registered row. The rows are written straight through the DAO,
 * without scheduling, before launch, so the screen has to read them back from Room. Because that
 * read runs off the main thread, the second test polls until the last row appears before asserting
 * anything.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * The empty rule starts no activity itself; it finds the compose content of the activity that
     * `Fixtures.launchApp` starts.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Closes the launched activities so no screen from one test keeps running into the next.
     */
    @After fun closeApp() = Fixtures.closeApps()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test fun startsToTheHomeScreenWithTheTopBarAndTheEmptyMessage() {
        // A new database has no rows, which is what makes the empty message appear.
        Fixtures.freshDatabase(context)
        Fixtures.launchApp(context)
        rule.onNodeWithText("Yobirin").assertIsDisplayed()
        rule.onNodeWithContentDescription("Settings").assertIsDisplayed().assertHasClickAction()
        rule.onNodeWithText("No alarms registered.").assertIsDisplayed()
        rule.onNodeWithText("Add events from calendar").assertIsDisplayed().assertHasClickAction()
    }

    @Test fun showsEachRegisteredEventWithItsDateAlarmStatusAndSwitch() {
        val dao = Fixtures.freshDatabase(context).registeredEventDao()
        val now = System.currentTimeMillis()
        // A timed event three days ahead at 10:00 local, well clear of its day-before and
        // 30-minute alarm times.
        val start = LocalDate.now().plusDays(3).atTime(10, 0).atZone(ZoneId.systemDefault())
        val day = LocalDate.now().plusDays(5)
        // All-day events are stored from UTC midnight, as `Fixtures.putEvent` does, so the row
        // shows the intended calendar day.
        val allDayBegin = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        runBlocking { dao.insertAll(listOf(
            CalendarEvent(1, 1, start.toInstant().toEpochMilli(), start.toInstant().toEpochMilli() + 3_600_000, "Dentist", false)
                .toRegisteredEvent(now)!!,
            CalendarEvent(1, 2, allDayBegin, allDayBegin + 86_400_000, "Trip", true).toRegisteredEvent(now)!!
                .copy(dayBeforeEnabled = false),
        )) }
        Fixtures.launchApp(context)
        // The row that is inserted last is awaited, since Room delivers the list after launch on
        // another thread.
        Fixtures.waitFor("the rows") { rule.waitForIdle(); rule.onAllNodesWithText("Trip").fetchSemanticsNodes().isNotEmpty() }
        // Formats with English names, so weekday abbreviations such as "Mon" match the app's text.
        val format = { pattern: String, value: java.time.temporal.TemporalAccessor -> DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(value) }
        rule.onNodeWithText("Dentist").assertIsDisplayed()
        // Timed rows show date, weekday and time, then both reminder states, separated by two
        // spaces.
        rule.onNodeWithText("${format("M/d (EEE)  HH:mm", start)}  Day before: on · 30-min alarm: on").assertIsDisplayed()
        rule.onNodeWithContentDescription("Reminders and alarms for Dentist").assertIsDisplayed().assertIsOn()
        rule.onNodeWithText("Trip").assertIsDisplayed()
        // The all-day row shows "All day" and a single 9:00 day-before reminder, with no 30-minute
        // alarm part.
        rule.onNodeWithText("${format("M/d (EEE)", day)}  All day  9:00 day before: off").assertIsDisplayed()
        rule.onNodeWithContentDescription("Reminders and alarms for Trip").assertIsDisplayed().assertIsOff()
    }
}
