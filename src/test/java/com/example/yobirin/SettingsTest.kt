/*
 * Robolectric Compose tests that drive MainActivity's settings screen and check what it shows and
 * what it leaves behind in the Room rows, the shadow AlarmManager and AppSettings. Before each
 * test the order-0 rule resets the database and grants notifications and exact alarms, and only
 * then does the order-1 Compose rule launch the activity, so every screen starts from an empty
 * store. Tests that need data call register, which writes rows and schedules their alarms
 * directly, then poll the UI with waitUntil because the screens load and save off the test thread.
 * FullScreenIntentShadow and SoundStub stand in for the system grant and the media store where a
 * test needs them.
 */
package com.example.yobirin

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNotificationManager
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class SettingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so every use calls getInstance again instead of keeping a DAO taken when the test
     * object was built, which happens before the freshApp rule resets the database.
     */
    private val dao get() = RegisteredEventDatabase.getInstance(app).registeredEventDao()
    /**
     * JUnit builds a new SettingsTest for each test, so ids restart at 1 in every test; they only
     * need to differ within one test, and register also uses them to spread the events over days.
     */
    private var nextEventId = 1L

    /**
     * Order 0 runs before the Compose rule's order 1, so the database reset, the permission and
     * the exact-alarm grant are all in place before MainActivity is created and first reads them.
     */
    @get:Rule(order = 0) val freshApp = object : ExternalResource() {
        override fun before() {
            Fixtures.freshDatabase(app)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
        }
    }
    /**
     * Launches MainActivity for every test; its activityRule.scenario drives the lifecycle and its
     * activity records the intents the screen starts.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** Registers timed events as the import does: rows first, then the alarms. */
    private fun register(vararg titles: String, soundOff: Set<String> = emptySet()): List<RegisteredEvent> = runBlocking {
        val now = System.currentTimeMillis()
        // Each event starts id + 1 days after now and lasts one hour: ids 1 and 2 begin two and
        // three days ahead, so even a reminder the day before still falls after now.
        val events = titles.map { title ->
            val id = nextEventId++
            val begin = now + (id + 1) * 86_400_000L
            // toRegisteredEvent gives null when it declines an event, and !! turns that into a
            // test failure; titles named in soundOff get a copy with sound off, so a test can
            // start from a mixed sound state.
            CalendarEvent(1L, id, begin, begin + 3_600_000L, title, false).toRegisteredEvent(now)!!
                .let { if (title in soundOff) it.copy(soundEnabled = false) else it }
        }
        dao.insertAll(events)
        ReminderScheduler.scheduleAll(app, events)
        events
    }

    private fun openSettings() = rule.onNodeWithContentDescription("Settings").performClick()
    /**
     * Returns a boolean without asserting, unlike assertExists, so it can be polled inside
     * waitUntil; the whole text of a node must match, not a part of it.
     */
    private fun showsText(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Every alarm the shadow AlarmManager still holds; tests pick out the snooze alarm by its
     * triggerAtTime.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test fun choosingALanguageRelabelsTheScreens() {
        openSettings()
        // After picking Japanese, the Settings title, the Back button and the home title must all
        // appear in Japanese, so the choice also reaches the screen composed after going back.
        rule.onNodeWithText("日本語").performClick()
        rule.onNodeWithText("設定").assertExists()
        rule.onNodeWithText("戻る").performClick()
        rule.onNodeWithText("よびりん").assertExists()
    }

    /**
     * The shadow replaces NotificationManager for this test only, so canUseFullScreenIntent
     * answers from FullScreenIntentShadow.allowed.
     */
    @Test @Config(shadows = [FullScreenIntentShadow::class])
    fun fullScreenAlarmRowShowsWhetherItIsAllowed() {
        // allowed is a static var that outlives each test, so it is set explicitly before the
        // screen is opened.
        FullScreenIntentShadow.allowed = false
        openSettings()
        rule.onNodeWithText("Full-screen alarms are not allowed. You will get a notification instead.").assertExists()
        // The user leaves for the system page, allows it there and comes back.
        val scenario = rule.activityRule.scenario
        // RESUMED to STARTED pauses the activity and CREATED then stops it, as leaving for the
        // system page does; the grant changes only while stopped, so the new text can only come
        // from the screen reading the grant again on resume.
        scenario.moveToState(Lifecycle.State.STARTED)
        rule.waitForIdle()
        scenario.moveToState(Lifecycle.State.CREATED)
        FullScreenIntentShadow.allowed = true
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("The alarm screen can show even when the device is locked.").assertExists()
    }

    @Test fun turningSnoozeOffEndsAPendingSnooze() = runBlocking {
        val id = register("Meeting").single().registrationId
        val database = RegisteredEventDatabase.getInstance(app)
        // The 30-minute alarm rings and the user snoozes it, as ReminderReceiver and AlarmActionReceiver do.
        val plan = dao.getReservationPlans(id).single { it.reminderType == "thirty_minutes" }
        // The plan's own trigger time serves both as the alarm's time and as the current time, so
        // the alarm is received exactly on time.
        val at = plan.triggerAtMillis
        // The three steps run under AlarmOutputGate.mutex, so no other holder of that lock can run
        // between receiving, snoozing and reconciling.
        AlarmOutputGate.mutex.withLock {
            val reception = AlarmReception(RoomAlarmReceptionStore(database))
            // receive and act give null when they refuse a message; !! makes the test fail there
            // instead of later checking a snooze that never happened.
            reception.receive(AlarmMessage.Reminder(id, plan.reminderType, plan.scheduleRevision, at, plan.planId), at, true)!!
            reception.act(AlarmMessage.Action(id, plan.scheduleRevision, plan.planId, "snooze_alarm"), at, true)!!
            // Reconciling just this registration is what the next check relies on to turn the
            // stored snooze into exactly one alarm at snoozeAtMillis.
            AlarmRecovery.executor(app, database).reconcile(registrationIds = setOf(id))
        }
        val snoozeAt = dao.getByRegistrationId(id)!!.snoozeAtMillis
        assertEquals(1, alarms().count { it.triggerAtTime == snoozeAt })

        openSettings()
        // Turning the Snooze switch off must both finish the pending snooze in the database and
        // cancel its alarm.
        rule.onNodeWithContentDescription("Snooze").performClick()
        // The change is saved asynchronously, so this polls for up to 5,000 ms until the row reads
        // COMPLETED and no alarm is left at the snooze time.
        rule.waitUntil(5_000) {
            runBlocking { dao.getByRegistrationId(id)!!.alarmProgress } == "COMPLETED" && alarms().none { it.triggerAtTime == snoozeAt }
        }
        assertFalse(AppSettings.isSnoozeEnabled(app))
    }

    @Test fun aPickedSoundIsStoredAndNamed() {
        // The trailing 7 matches the _id of the single row SoundStub returns.
        val sound = Uri.parse("content://media/internal/audio/media/7")
        // Registers SoundStub under the media authority, so this content URI, its title lookup and
        // its file all resolve to the stub.
        Robolectric.setupContentProvider(SoundStub::class.java, "media")
        // Robolectric's media player only plays data sources it has media info for; this one lasts
        // 1,000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(1_000, 0))
        openSettings()
        rule.onNodeWithText("Default alarm sound").assertExists()
        rule.onNodeWithText("Choose").performClick()
        // Reads the intent the Choose button started for a result; it must be the system ringtone
        // picker.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.action)
        // Answers that same intent with RESULT_OK and the picked URI, as the picker would.
        shadowOf(rule.activity).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound))
        // The name shown comes from the title column SoundStub returns, not from the URI.
        rule.onNodeWithText(SoundStub.TITLE).assertExists()
        assertEquals(sound, AppSettings.alarmSoundUriForPlayback(app))
    }

    @Test fun bulkSwitchesChangeEveryEventAndShowTheNewState() {
        // One has sound on and Two has it off, so the sound switch starts at Some on while
        // vibration is on for both.
        register("One", "Two", soundOff = setOf("Two"))
        openSettings()
        rule.waitUntil(5_000) { showsText("Some on") }
        // From Some on, the sound switch turns sound on for every event; vibration then goes from
        // All on to All off.
        rule.onNodeWithContentDescription("Alarm sound").performClick()
        // Both switches stay disabled while the first action runs, so the second click waits for its result.
        rule.waitUntil(5_000) { showsText("Changes saved.") && !showsText("Working…") }
        rule.onNodeWithContentDescription("Vibration").performClick()
        rule.waitUntil(5_000) { showsText("All off") && showsText("Changes saved.") && !showsText("Working…") }
        rule.onNodeWithText("All on").assertExists()
        assertFalse(showsText("Some on"))
        val rows = runBlocking { dao.getAll() }
        // Each pair is (sound, vibration): both rows end with sound on and vibration off, so each
        // switch changed every row, not only the one that differed.
        assertEquals(listOf(true to false, true to false), rows.map { it.soundEnabled to it.vibrationEnabled })
    }

    @Test fun deleteAllAsksThenEmptiesTheList() {
        register("One", "Two")
        openSettings()
        rule.waitUntil(5_000) { showsText("All on") }
        rule.onNodeWithText("Delete all").performClick()
        // The question names the count, two here, and nothing is deleted until Delete is pressed.
        rule.onNodeWithText("Delete 2 registrations?").assertExists()
        assertEquals(2, runBlocking { dao.getAll() }.size)
        rule.onNodeWithText("Delete").performClick()
        rule.waitUntil(5_000) { showsText("Deleted.") }
        rule.onNodeWithText("Back").performClick()
        rule.waitUntil(5_000) { showsText("No alarms registered.") }
    }

    @Test fun deleteAllRefusesWhenTheRegistrationsChangedAfterTheQuestion() {
        register("One")
        openSettings()
        rule.waitUntil(5_000) { showsText("All on") }
        rule.onNodeWithText("Delete all").performClick()
        // A second registration arrives while the question is open, so the count it asked about no
        // longer matches the store.
        register("Two")
        rule.onNodeWithText("Delete").performClick()
        rule.waitUntil(5_000) { showsText("The registrations changed, so nothing was done. Please try again.") }
        // Both the first and the late registration remain.
        assertEquals(2, runBlocking { dao.getAll() }.size)
    }

    @Test fun bulkStateLeavesAllDayEventsOut() {
        val now = System.currentTimeMillis()
        val timed = CalendarEvent(1L, 1L, now + 86_400_000L, now + 90_000_000L, "Timed", false).toRegisteredEvent(now)!!
        // Midnight UTC three days from today, so the all-day event covers exactly one UTC day of
        // 86,400,000 ms.
        val day = LocalDate.now(ZoneOffset.UTC).plusDays(3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        val allDay = CalendarEvent(1L, 2L, day, day + 86_400_000L, "Trip", true).toRegisteredEvent(now)!!
        // One timed event plus one all-day event reads ON, and the all-day event alone reads EMPTY
        // as if there were no events, so the all-day event is left out of the bulk state.
        assertEquals(BulkOutputState.ON, BulkEventPolicy.outputState(listOf(timed, allDay), sound = true))
        assertEquals(BulkOutputState.EMPTY, BulkEventPolicy.outputState(listOf(allDay), sound = true))
    }

    @Test fun backAndTheTopBarBackReturnHomeFromEveryScreen() {
        register("Meeting")
        // Meeting must be listed first, since the Edit alarm screen is opened by clicking it.
        rule.waitUntil(5_000) { showsText("Meeting") }
        val screens = listOf<Pair<String, () -> Unit>>(
            "Settings" to { openSettings() },
            "Add events" to { rule.onNodeWithText("Add events from calendar").performClick() },
            "Edit alarm" to { rule.onNodeWithText("Meeting").performClick() },
        )
        for ((title, open) in screens) {
            // Each screen is left twice, by the top bar's Back and by system back through
            // Espresso: three screens times two ways, six round trips that each start and end on
            // the home screen titled Yobirin.
            for (back in listOf({ rule.onNodeWithText("Back").performClick() }, { Espresso.pressBack() })) {
                open()
                rule.onNodeWithText(title).assertExists()
                back()
                rule.waitForIdle()
                rule.onNodeWithText("Yobirin").assertExists()
            }
        }
    }

    /** The media store's row of one alarm sound, readable as the picker's result is. */
    class SoundStub : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("_id", "title")).apply { addRow(arrayOf<Any>(7, TITLE)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "bell.ogg").apply { writeBytes(ByteArray(16)) }, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "audio/ogg"
        /**
         * Writes do nothing: insert returns null, and delete and update report no rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        companion object { const val TITLE = "Bell Tower" }
    }
}

/** The system's full-screen intent grant, which Robolectric always reports as refused. */
@Implements(NotificationManager::class)
class FullScreenIntentShadow : ShadowNotificationManager() {
    /**
     * Replaces canUseFullScreenIntent, so the answer follows the allowed flag that tests set.
     */
    @Implementation fun canUseFullScreenIntent() = allowed
    companion object { @JvmStatic var allowed = false }
}
