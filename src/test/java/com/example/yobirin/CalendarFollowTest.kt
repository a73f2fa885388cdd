/*
 * Robolectric tests for following calendar edits: events are written to the shadow calendar
 * provider with sync ids, registered through the import path, then renamed, moved or deleted. They
 * check the manual check screen's summary, applying an update to the Room row and its alarms, the
 * automatic read worker under its two consent switches, and the scheduling and restore of the
 * content-URI job. setUp resets process-wide state first: it stops the follow runtime's
 * coroutines, replaces the database, clears the URI job's engine and installs a synchronous test
 * WorkManager. The helpers share one order: syncedEvent, register, edit, then a check.
 */
package com.example.yobirin

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Issue 7: registered events follow name and time changes made in the device calendar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CalendarFollowTest {
    /**
     * An empty rule starts no activity; MainActivity is launched per test with ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One hour in milliseconds, used to shift events and alarm times.
     */
    private val hour = 3_600_000L
    /**
     * Assigned in setUp from Fixtures.freshDatabase, so each test reads the same database the app
     * uses.
     */
    private lateinit var db: RegisteredEventDatabase

    @Before fun setUp() {
        // The runtime is started once per process and keeps collecting from the database it met first: stop it before
        // the database is replaced, or two connections write to one file.
        val runtime = AutoFollowRuntime::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(null) as CoroutineScope
        runtime.coroutineContext.cancelChildren()
        // Cancellation completes asynchronously, so the main looper is run in 10 ms steps until no
        // child job is left.
        while (runtime.coroutineContext.job.children.any()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        db = Fixtures.freshDatabase(app)
        // READ_CALENDAR lets the app query the provider; POST_NOTIFICATIONS lets it post.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        Fixtures.calendar()
        // The URI job keeps its engine (and so its context) for the process: start from none, as a fresh process does.
        CalendarUriTriggerJob::class.java.getDeclaredField("engine").apply { isAccessible = true }.set(CalendarUriTriggerJob, null)
        // SynchronousExecutor runs enqueued work on the calling thread, so its effects are visible
        // when the call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @Test fun manualCheckShowsRenamedAndMovedEventsAsChangedWithBeforeAndAfter() {
        val renamed = syncedEvent("Dentist", 2, 10)
        val moved = syncedEvent("Meeting", 3, 9)
        syncedEvent("Lunch", 4, 12)
        register()
        // The meeting moves two hours later and the dentist is only renamed; lunch is untouched,
        // which gives the summary "2 changed, 1 unchanged, 0 on hold".
        val movedBegin = edit(moved, shift = 2 * hour)
        edit(renamed, title = "Dentist at new clinic")
        ActivityScenario.launch(MainActivity::class.java).use {
            turnFollowOn()
            compose.onNodeWithText("Check for changes").performScrollTo().performClick()
            compose.waitUntil(10_000) { shows(hasText("2 changed, 1 unchanged, 0 on hold")) }
            compose.onNodeWithText("Unchanged").assertExists()
            compose.onNodeWithText("After: Dentist at new clinic", substring = true).assertExists()
            // movedBegin − 2 h is the original begin, so Before and After differ only in the
            // formatted time.
            compose.onNodeWithText("Before: Meeting\n" + shown(movedBegin - 2 * hour), substring = true).assertExists()
            compose.onNodeWithText("After: Meeting\n" + shown(movedBegin), substring = true).assertExists()
        }
    }

    @Test fun applyingAnUpdatedEventMovesItsRegistrationAndAlarms() = runBlocking {
        // Application is open only to the lab package on a migration_test_ database: the app runs here as that build.
        val labDb = Room.databaseBuilder(app, RegisteredEventDatabase::class.java, "migration_test_follow").build()
        // Replaces the singleton field by reflection, so code calling getInstance uses labDb.
        RegisteredEventDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, labDb)
        // Only getPackageName is overridden; everything else goes to the application context.
        val lab = object : ContextWrapper(app) { override fun getPackageName() = CalendarFollowBuildPolicy.LAB }
        val id = syncedEvent("Meeting", 3, 9)
        register()
        val alarmsBefore = alarmTimes()
        assertEquals(2, alarmsBefore.size)
        val newBegin = edit(id, title = "Board meeting", shift = 2 * hour)

        // The check is wired with the provider reader, the system clock and the real alarm OS
        // wrapper, all reading and writing the same shadows.
        val check = CalendarManualCheck.forTests(lab, labDb, ManualCalendarProvider(app)::read, System::currentTimeMillis, AndroidAlarmOs(app))
        check.setEnabled(true)
        val item = check.check().items.single()
        assertEquals(NameTimeChangeKind.UPDATED, item.kind)
        assertEquals(ManualApplicationStatus.COMPLETE, check.apply(item.approval!!).status)

        val event = labDb.registeredEventDao().getAll().single()
        assertEquals("Board meeting" to newBegin, event.title to event.beginMillis)
        // Each alarm moves by the same two hours as the event, e.g. a day-before alarm at 09:00
        // becomes 11:00.
        assertEquals(alarmsBefore.map { it + 2 * hour }, alarmTimes())
    }

    @Test fun automaticConsentsLetTheReadWorkerRecordAChangeUntilWithdrawn() = runBlocking {
        val id = syncedEvent("Meeting", 3, 9)
        register()
        val registrationId = db.registeredEventDao().getAll().single().registrationId
        ActivityScenario.launch(MainActivity::class.java).use {
            turnFollowOn()
            // Switch 0 is the automatic read and switch 1 the apply; each needs its dialog's
            // "Allow" before the consent row is enabled.
            consentSwitch(0).performClick()
            compose.onNodeWithText("Allow").performClick()
            compose.waitUntil(10_000) { runBlocking { db.calendarAutoDao().consent()?.enabled == true } }
            consentSwitch(1).performClick()
            compose.onNodeWithText("Allow").performClick()
            compose.waitUntil(10_000) { runBlocking { db.calendarAutoDao().executionConsent()?.enabled == true } }
            // Giving consent asks for a read: the drain work is queued under the app's own name.
            compose.waitUntil(10_000) {
                WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.example.yobirin.follow.drain").get().isNotEmpty()
            }

            edit(id, title = "Board meeting")
            // A change is applied only when seen twice, at least 30 s apart.
            assertEquals(ListenableWorker.Result.retry(), readTick())
            assertEquals("UPDATED" to false, db.calendarAutoDao().observation(registrationId)!!.let { it.status to it.stable })
            // Advancing 31 s passes the 30 s minimum, so the next tick sees the same change again
            // and applies it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
            // Seen steadily, the change is applied (by this run or a drain queued meanwhile).
            assertEquals(ListenableWorker.Result.success(), readTick())
            assertEquals("Board meeting", db.registeredEventDao().getAll().single().title)

            consentSwitch(0).performClick()
            compose.waitUntil(10_000) { runBlocking { db.calendarAutoDao().consent()?.enabled == false } }
            edit(id, title = "Meeting again")
            // With read consent withdrawn, the tick still succeeds but records no observation and
            // leaves the title as it was.
            assertEquals(ListenableWorker.Result.success(), readTick())
            assertNull(db.calendarAutoDao().observation(registrationId))
            assertEquals("Board meeting", db.registeredEventDao().getAll().single().title)
        }
    }

    @Test fun uriJobIsScheduledWhileAllowedAndReArmedByTheRestoreReceiver() = runBlocking {
        syncedEvent("Meeting", 3, 9)
        register()
        CalendarManualCheck.forSettings(app).setEnabled(true)
        val store = CalendarAutoStore(db, app.packageName)
        val jobs = app.getSystemService(JobScheduler::class.java)!!
        store.setConsent(true)
        // Read consent alone is not enough: the job is scheduled only once execution consent is
        // also given.
        CalendarUriTriggerJob.reconcile(app)
        assertNull(jobs.getPendingJob(CalendarUriTriggerJob.ID))
        store.setExecutionConsent(true)
        CalendarUriTriggerJob.reconcile(app)
        assertNotNull(jobs.getPendingJob(CalendarUriTriggerJob.ID))
        // Arming hands a read to the drain work, which reconciles the job too: let it finish first.
        compose.waitUntil(10_000) {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.example.yobirin.follow.drain").get().all { it.state.isFinished }
        }

        // Content-URI jobs do not survive a reboot; the restore receiver arms the job again.
        jobs.cancelAll()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(ComponentName(app, CalendarUriTriggerRestoreReceiver::class.java)))
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitUntil(10_000) { jobs.getPendingJob(CalendarUriTriggerJob.ID) != null }

        store.setExecutionConsent(false)
        // Withdrawing execution consent and reconciling removes the pending job.
        CalendarUriTriggerJob.reconcile(app)
        assertNull(jobs.getPendingJob(CalendarUriTriggerJob.ID))
    }

    @Test fun manualCheckHoldsEventsItCannotIdentifyOrThatWereDeleted() = runBlocking {
        // Fixtures.putEvent without the sync-id updates leaves this event with no id to match it
        // by, so it is held as REQUIRED_ID_MISSING.
        val unsynced = Fixtures.putEvent(app, "Unsynced", LocalDate.now().plusDays(2).atTime(10, 0).toString())
        val deleted = syncedEvent("Deleted", 3, 9)
        register()
        edit(unsynced, title = "Unsynced renamed")
        app.contentResolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, deleted), null, null)
        val check = CalendarManualCheck.forSettings(app)
        check.setEnabled(true)
        // Keyed by the title before the change; only held items appear, each with its kind and
        // reason.
        val held = check.check().items.associate { it.before.title to (it.kind to it.reason) }
        assertEquals(
            mapOf(
                "Unsynced" to (NameTimeChangeKind.DEFERRED to "REQUIRED_ID_MISSING"),
                "Deleted" to (NameTimeChangeKind.DEFERRED to "DELETION_REQUIRES_SEPARATE_PROOF"),
            ),
            held,
        )
    }

    /** A Google calendar event as a synced device shows it: calendar and event carry their sync ids. */
    private fun syncedEvent(title: String, inDays: Long, atHour: Int): Long {
        val id = Fixtures.putEvent(app, title, LocalDate.now().plusDays(inDays).atTime(atHour, 0).toString())
        // With no selection this update sets _SYNC_ID on every calendar row, so all events belong
        // to a synced calendar.
        app.contentResolver.update(Calendars.CONTENT_URI, ContentValues().apply { put(Calendars._SYNC_ID, "calendar-sync") }, null, null)
        app.contentResolver.update(
            ContentUris.withAppendedId(Events.CONTENT_URI, id),
            ContentValues().apply { put(Events._SYNC_ID, "event-$id"); put(Events.UID_2445, "uid-$id@google.com") }, null, null
        )
        return id
    }

    /** Registers every event of the next weeks as the import does. */
    private fun register() = runBlocking {
        // Reads the next 14 days; the cast fails the test if the read returned anything other than
        // Loaded.
        val loaded = CalendarEventReader.read(app.contentResolver, LocalDate.now(), LocalDate.now().plusDays(14)) as CalendarImportResult.Loaded
        val dao = RegisteredEventDatabase.getInstance(app).registeredEventDao()
        // Every loaded event's identity is passed as the selection, so all of them are registered;
        // the count check confirms it.
        registerImportedEvents(
            dao, app, mutableStateOf(loaded.events), mutableStateOf(loaded.events.map { it.identity }.toSet()),
            mutableStateOf(true), mutableStateOf(true), mutableStateOf(null)
        )
        assertEquals(loaded.events.size, dao.getAll().size)
    }

    /** Renames or moves an event in the calendar; returns its begin. */
    private fun edit(eventId: Long, title: String? = null, shift: Long = 0): Long {
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId)
        // Reads the current DTSTART and DTEND so both can be shifted by the same amount, keeping
        // the duration; the title changes only when given.
        val (begin, end) = app.contentResolver.query(uri, arrayOf(Events.DTSTART, Events.DTEND), null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) to it.getLong(1) }
        app.contentResolver.update(uri, ContentValues().apply {
            title?.let { put(Events.TITLE, it) }
            put(Events.DTSTART, begin + shift)
            put(Events.DTEND, end + shift)
        }, null, null)
        return begin + shift
    }

    /**
     * Builds the expected time text in the "yyyy/MM/dd HH:mm z" form in the device zone, matching
     * the Before/After lines.
     */
    private fun shown(millis: Long) =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm z"))

    /**
     * Sorted so the lists compare by time whatever order the alarms were recorded in.
     */
    private fun alarmTimes() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { it.triggerAtTime }.sorted()

    /** Settings, the follow switch (enabled once its settings are loaded) and the consent dialog. */
    private fun turnFollowOn() {
        compose.onNodeWithContentDescription("Settings").performClick()
        val follow = hasContentDescription("Follow calendar changes") and isEnabled()
        compose.waitUntil(10_000) { shows(follow) }
        compose.onNode(follow).performScrollTo().performClick()
        // Confirms the dialog that turning on opens; the wait then requires the switch to report
        // on.
        compose.onNodeWithText("Turn on").performClick()
        compose.waitUntil(10_000) { shows(follow and isOn()) }
    }

    /** The automatic read (0) and apply (1) switches, below the follow switch in the same panel. */
    private fun consentSwitch(index: Int): SemanticsNodeInteraction {
        val switches = isToggleable() and hasAnySibling(hasText("Check for changes automatically"))
        // index + 1 skips the first toggleable match, the follow switch; the wait lasts until the
        // target switch is present and no longer disabled.
        compose.waitUntil(10_000) { compose.onAllNodes(switches).fetchSemanticsNodes().getOrNull(index + 1)?.config?.contains(SemanticsProperties.Disabled) == false }
        return compose.onAllNodes(switches)[index + 1].performScrollTo()
    }

    /**
     * Returns a Boolean instead of asserting, so it can be polled inside waitUntil.
     */
    private fun shows(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** The periodic read, as AutoFollowWork enqueues it (input "tick"). */
    private suspend fun readTick() =
        TestListenableWorkerBuilder<CalendarAutoReadWorker>(app).setInputData(workDataOf("tick" to true)).build().doWork()
}
