/*
 * Robolectric tests drive the reminder alarm path end to end: registering calendar events arms
 * alarms in the shadow AlarmManager, and firing a recorded PendingIntent delivers it to the app's
 * receivers. Results are read back from the Room row (alarmProgress, snoozeAtMillis,
 * dayBeforeDelivered) and from the shadow NotificationManager. The helpers run in a fixed order:
 * register, pick alarms by the reminder-type segment of their data URI, fire once the wall clock
 * reaches the trigger time, then poll with Fixtures.waitFor, because receiver work completes
 * asynchronously. Every test starts on a fresh database with notification and exact-alarm
 * permission, and ends only when the output gate's mutex is free.
 */
package com.example.yobirin

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.Vibrator
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    /**
     * An empty rule launches nothing itself; the tests open AlarmActivity through ActivityScenario
     * and the rule finds its composition.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)!!
    private val alarms get() = shadowOf(alarmManager)
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val dao get() = RegisteredEventDatabase.getInstance(context).registeredEventDao()
    /**
     * Milliseconds: minute is 60_000 and hour is 3_600_000; every trigger time below is built from
     * them.
     */
    private val minute = 60_000L
    private val hour = 60 * minute

    /** Receivers finish their alarm work (posting, playback) under the output gate: none may outlive its test. */
    @After fun letAlarmWorkFinish() = Fixtures.waitFor("alarm work to finish") { !AlarmOutputGate.mutex.isLocked }

    /**
     * Runs before each test so that posting notifications is permitted, canScheduleExactAlarms
     * reports true and no rows or plans from an earlier test remain.
     */
    @Before fun allowNotificationsAndExactAlarms() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        Fixtures.freshDatabase(context)
    }

    /**
     * Returns the RegisteredEvent rows created for the given events, in a list; tests registering
     * one event take it with single().
     */
    private fun register(vararg events: CalendarEvent) = Fixtures.register(context, *events)

    /**
     * A one-hour event in calendar 1; the trailing false marks it as not all-day, unlike the
     * all-day "Trip" built with true.
     */
    private fun timed(eventId: Long, begin: Long, title: String = "Meeting") = CalendarEvent(1, eventId, begin, begin + hour, title, false)

    /**
     * Re-reads the row by registrationId, because the object returned by register is a snapshot
     * that does not follow later state changes; !! fails the test if the row was removed.
     */
    private fun stored(event: RegisteredEvent) = runBlocking { dao.getByRegistrationId(event.registrationId)!! }

    /**
     * Picks recorded alarms by the reminder-type path segment of their intent's data URI, e.g.
     * "/thirty_minutes/", "/snooze/" or "/day_before/"; the surrounding slashes keep one type from
     * matching inside another segment.
     */
    private fun alarmsOf(type: String) = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.dataString!!.contains("/$type/") }

    /** The alarm goes off: once its time has come, the PendingIntent AlarmManager holds is delivered. */
    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        // Polls the real wall clock in 20 ms steps, so an alarm set 3_000 ms ahead is delivered
        // about three seconds later, never before its trigger time, as a real alarm would be.
        while (System.currentTimeMillis() < alarm.triggerAtTime) Thread.sleep(20)
        alarm.operation!!.send()
    }

    /**
     * The ringing controls are posted under the THIRTY_MINUTES tag with id 0; a null result is how
     * the tests see that stop or snooze removed them.
     */
    private fun controls(event: RegisteredEvent): Notification? =
        notifications.getNotification(ReminderScheduler.notificationTag(event, ReminderType.THIRTY_MINUTES), 0)

    /** A timed event whose 30-minute alarm is due in a few seconds, registered and rung. */
    private fun ringing(): RegisteredEvent {
        // Begin is now + 30 min + 3 s, so the thirty-minute alarm triggers at begin − 30 min = now
        // + 3 s and fire waits about three seconds.
        val event = register(timed(1, System.currentTimeMillis() + 30 * minute + 3_000)).single()
        fire(alarmsOf("thirty_minutes").single())
        // Both are required: the row must be RINGING and the controls notification must already be
        // posted.
        Fixtures.waitFor("the alarm to ring") { stored(event).alarmProgress == "RINGING" && controls(event) != null }
        return stored(event)
    }

    /**
     * single throws unless exactly one action carries the title, so a missing or duplicated button
     * fails the test.
     */
    private fun Notification.action(title: String) = actions.single { it.title == title }.actionIntent

    @Test fun armsTheDayBeforeAndThirtyMinuteAlarmsOfATimedEventAndTheDayBeforeOfAnAllDayOne() {
        // Begin 48 h ahead puts the day-before alarm at begin − 24 h and the thirty-minute one at
        // begin − 30 min, both in the future.
        val begin = System.currentTimeMillis() + 48 * hour
        val day = LocalDate.now().plusDays(3)
        // The all-day event is stored at UTC midnight of its date, three days ahead; its only
        // alarm is 09:00 local on the day before, so three alarms are expected in all.
        val dayBegin = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        register(timed(1, begin), CalendarEvent(1, 2, dayBegin, dayBegin + 24 * hour, "Trip", true))
        val nineTheDayBefore = day.minusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(listOf(begin - 24 * hour, begin - 30 * minute, nineTheDayBefore).sorted(), alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
        // Every alarm must be RTC_WAKEUP: a wall-clock time that wakes the device.
        assertTrue(alarms.scheduledAlarms.all { it.type == AlarmManager.RTC_WAKEUP })
    }

    @Test fun thirtyMinuteAlarmRingsPostsStopAndSnoozeAndOpensTheAlarmScreen() {
        val event = ringing()
        val notification = controls(event)!!
        assertEquals(listOf("Stop", "Snooze"), notification.actions.map { it.title.toString() })
        // Drains the recorded service starts until null; Robolectric only records them, so this
        // checks that the ring asked for AlarmPlaybackService.
        assertTrue(generateSequence { shadowOf(context as Application).nextStartedService }.any { it.component?.className == AlarmPlaybackService::class.java.name })
        notification.contentIntent.send()
        // Sending contentIntent only records the activity start; the recorded intent is then
        // launched by hand to check its screen.
        val opened = shadowOf(context as Application).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, opened.component!!.className)
        ActivityScenario.launch<AlarmActivity>(opened).use {
            // Polls up to 10 s for a "Stop" node before the asserts, since assertIsDisplayed fails
            // at once rather than waiting.
            rule.waitUntil(10_000) { rule.onAllNodesWithTextExists("Stop") }
            rule.onNodeWithText("Meeting").assertIsDisplayed()
            rule.onNodeWithText("Stop").assertIsDisplayed()
            rule.onNodeWithText("Snooze").assertIsDisplayed()
        }
    }

    @Test fun stopOnTheAlarmScreenEndsTheRinging() {
        val event = ringing()
        // Launches AlarmActivity with the intent saved in the content PendingIntent, the same one
        // a tap on the notification would start.
        ActivityScenario.launch<AlarmActivity>(shadowOf(controls(event)!!.contentIntent).savedIntent).use { scenario ->
            rule.waitUntil(10_000) { rule.onAllNodesWithTextExists("Stop") }
            rule.onNodeWithText("Stop").performClick()
            Fixtures.waitFor("the alarm to stop") { stored(event).alarmProgress == "COMPLETED" && controls(event) == null }
            // The screen sees within a second that nothing rings and closes.
            Fixtures.waitFor("the alarm screen to close") {
                // Each poll advances the main looper by one second, which drives the screen's own
                // check that nothing rings any more.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                var closing = false
                scenario.onActivity { closing = it.isFinishing }
                closing
            }
        }
        // Stopping must leave no snooze alarm armed.
        assertTrue(alarmsOf("snooze").isEmpty())
    }

    @Test fun snoozeArmsAnAlarmFiveMinutesOnThatRingsAgain() {
        val event = ringing()
        val before = System.currentTimeMillis()
        controls(event)!!.action("Snooze").send()
        Fixtures.waitFor("the snooze") { stored(event).alarmProgress == "SNOOZED" && alarmsOf("snooze").isNotEmpty() }
        assertNull(controls(event))
        val snooze = alarmsOf("snooze").single().triggerAtTime
        // Bounding by the clock before sending and after the snooze is seen accepts any instant at
        // which the receiver added its five minutes.
        assertTrue(snooze in before + 5 * minute..System.currentTimeMillis() + 5 * minute)
        assertEquals(snooze, stored(event).snoozeAtMillis)

        // Five minutes are not waited out: the snooze is moved to a few seconds from now and armed again.
        val at = System.currentTimeMillis() + 2_000
        // Both the row's snoozeAtMillis and the stored snooze plan move to `at`; AlarmRecovery.run
        // then arms alarms again from what is stored.
        RegisteredEventDatabase.getInstance(context).openHelper.writableDatabase.run {
            execSQL("UPDATE registered_events SET snoozeAtMillis = ? WHERE registrationId = ?", arrayOf<Any>(at, event.registrationId))
            execSQL("UPDATE alarm_reservation_plans SET triggerAtMillis = ? WHERE reminderType = 'snooze'", arrayOf<Any>(at))
        }
        runBlocking { AlarmRecovery.run(context) }
        // Filtering by trigger time picks the re-armed alarm whether or not the earlier
        // five-minute one is still recorded.
        fire(alarmsOf("snooze").single { it.triggerAtTime == at })
        Fixtures.waitFor("the alarm to ring again") { stored(event).alarmProgress == "RINGING" && controls(event) != null }
    }

    @Test fun dayBeforeAlarmPostsItsNotification() {
        // Begin is now + 24 h + 3 s, so only the day-before alarm is due in about three seconds;
        // the thirty-minute one stays far off.
        val event = register(timed(1, System.currentTimeMillis() + 24 * hour + 3_000, "Dentist")).single()
        fire(alarmsOf("day_before").single())
        val tag = ReminderScheduler.notificationTag(event, ReminderType.DAY_BEFORE)
        Fixtures.waitFor("the day-before notification") { notifications.getNotification(tag, 0) != null }
        val notification = notifications.getNotification(tag, 0)
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(ReminderScheduler.CHANNEL_DAY_BEFORE, notification.channelId)
        // The day-before reminder only notifies: it is marked delivered, but the event does not
        // ring and stays PENDING.
        assertTrue(stored(event).dayBeforeDelivered)
        assertEquals("PENDING", stored(event).alarmProgress)
    }

    @Test fun turningAnEventsAlarmsOffCancelsThemAndOnArmsThemAgain() = runBlocking {
        val begin = System.currentTimeMillis() + 48 * hour
        val event = register(timed(1, begin)).single()
        // false cancels all of the event's alarms; true arms the same two times again, begin − 24
        // h and begin − 30 min.
        applyRegisteredEvent(dao, stored(event), false, context)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        applyRegisteredEvent(dao, stored(event), true, context)
        assertEquals(listOf(begin - 24 * hour, begin - 30 * minute), alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
    }

    @Test fun bootCompletedArmsAgainWhatIsWanted() {
        val begin = System.currentTimeMillis() + 48 * hour
        // Two events an hour apart; the second is switched off, so after the reboot only the first
        // one's two alarms may come back.
        val (wanted, off) = register(timed(1, begin), timed(2, begin + hour))
        runBlocking { applyRegisteredEvent(dao, stored(off), false, context) }
        // A reboot clears every alarm.
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }
        // The broadcast targets BootCompletedReceiver by class; the wait ends when exactly two
        // alarms are armed again.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, BootCompletedReceiver::class.java))
        Fixtures.waitFor("the alarms to be armed again") { alarms.scheduledAlarms.size == 2 }
        assertEquals(listOf(begin - 24 * hour, begin - 30 * minute), alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
        // Each re-armed alarm's URI must carry the wanted event's registrationId, so none belongs
        // to the switched-off one.
        assertTrue(alarms.scheduledAlarms.all { shadowOf(it.operation).savedIntent.dataString!!.contains(wanted.registrationId) })
    }

    @Test fun playbackSoundsAndVibratesWhileRingingAndStopsWhenNothingRings() {
        // Registers a 60 s media entry for the playback sound URI, so ShadowMediaPlayer can
        // prepare and play it; the create listener captures the player the service makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, AppSettings.alarmSoundUriForPlayback(context)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
        val event = ringing()
        // Robolectric only records the start the receiver made; the service is run here.
        val service = Robolectric.buildService(AlarmPlaybackService::class.java).create().startCommand(0, 1)
        Fixtures.waitFor("sound and vibration") { player?.isPlaying == true && vibrator.isVibrating }
        assertEquals(ReminderScheduler.SERVICE_NOTIFICATION_ID, shadowOf(service.get()).lastForegroundNotificationId)

        controls(event)!!.action("Stop").send()
        Fixtures.waitFor("the alarm to stop") { stored(event).alarmProgress == "COMPLETED" }
        service.startCommand(0, 2)
        Fixtures.waitFor("the service to stop") { shadowOf(service.get()).isStoppedBySelf }
        // END means the player was released, and isCancelled means the vibration was cancelled,
        // not merely left to finish.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player!!).state)
        assertTrue(vibrator.isCancelled)
    }

    @Test fun snoozeThatWouldReachTheEventsEndStopsInstead() {
        val event = ringing()
        // The event ends in four minutes, before a five-minute snooze could ring.
        RegisteredEventDatabase.getInstance(context).openHelper.writableDatabase.execSQL(
            "UPDATE registered_events SET expiresAtMillis = ? WHERE registrationId = ?",
            arrayOf<Any>(System.currentTimeMillis() + 4 * minute, event.registrationId)
        )
        controls(event)!!.action("Snooze").send()
        Fixtures.waitFor("the alarm to stop") { stored(event).alarmProgress == "COMPLETED" && controls(event) == null }
        assertTrue(alarmsOf("snooze").isEmpty())
    }

    @Test fun allDayReminderIsAtNineOnTheDayBeforeTheCalendarDateInAnyZone() {
        // The all-day date is stored at UTC midnight; in Honolulu (UTC−10) and Tokyo (UTC+9) alike
        // the reminder must fall at 09:00 local on the calendar day before, not a day off.
        val begin = LocalDate.of(2026, 12, 24).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        val event = CalendarEvent(1, 1, begin, begin + 24 * hour, "Trip", true).toRegisteredEvent(0)!!
        listOf("Pacific/Honolulu", "Asia/Tokyo").map(ZoneId::of).forEach { zone ->
            assertEquals(
                LocalDate.of(2026, 12, 23).atTime(LocalTime.of(9, 0)).atZone(zone).toInstant().toEpochMilli(),
                InitialAlarmPlans.forEvent(event, zone).single().triggerAtMillis
            )
        }
    }

    @Test fun parserAcceptsOnlyTheCanonicalUriForItsAction() {
        val plan = AlarmReservationPlan(registrationId = UUID.randomUUID().toString(), reminderType = "snooze", scheduleRevision = 3, triggerAtMillis = 5000)
        val reminder = AlarmMessageParser.reminderUri(plan)
        val action = AlarmMessageParser.actionUri(plan, "stop_alarm")
        // The URIs built for a plan parse back to the same fields and planId, each with its
        // matching intent action.
        assertEquals(AlarmMessage.Reminder(plan.registrationId, "snooze", 3, 5000, plan.planId), AlarmMessageParser.parse(reminder, AlarmMessageParser.REMINDER_ACTION))
        assertEquals(AlarmMessage.Action(plan.registrationId, 3, plan.planId, "stop_alarm"), AlarmMessageParser.parse(action, "stop_alarm"))
        // Each variant must be rejected: the wrong action for the URI kind, a trailing slash, a
        // query, an upper-cased id, a zero-padded revision, a malformed percent escape and an
        // unknown reminder type; the URI serves as the failure message.
        listOf(
            reminder to "stop_alarm", action to "snooze_alarm", "$reminder/" to AlarmMessageParser.REMINDER_ACTION,
            "$reminder?x=1" to AlarmMessageParser.REMINDER_ACTION, reminder.replace(plan.registrationId, plan.registrationId.uppercase()) to AlarmMessageParser.REMINDER_ACTION,
            reminder.replace("/3/", "/03/") to AlarmMessageParser.REMINDER_ACTION, "yobirin://v2/reminder/%zz" to AlarmMessageParser.REMINDER_ACTION,
            reminder.replace("/snooze/", "/weekly/") to AlarmMessageParser.REMINDER_ACTION,
        ).forEach { (uri, intentAction) -> assertNull(uri, AlarmMessageParser.parse(uri, intentAction)) }
    }

    /**
     * Returns a Boolean instead of asserting, so it can be polled inside waitUntil without
     * throwing.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextExists(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
}
