/*
 * Checks the Room layer of the reminder store through the DAO that `RegisteredEventDatabase` hands
 * out: insert, read, delete, expiry, confirmed delete-all, the cancel-request rules for
 * reservation plans, and the upgrade of a hand-built version-1 file. Each test takes a fresh
 * database from `Fixtures` first, so rows from earlier tests never leak in. The DAO calls run
 * inside `runBlocking` on the test thread. The last test drops the singleton and writes the old
 * schema with raw SQLite before `getInstance` opens the file.
 */
package com.example.yobirin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One hour in milliseconds; begin times are set days ahead so the rows are neither expired nor
     * too close to register.
     */
    private val hour = 3_600_000L

    /**
     * Builds a one-hour, timed event in calendar 1 and converts it with the current time; `!!`
     * makes the test fail at once if the conversion yields no row.
     */
    private fun event(eventId: Long, beginMillis: Long, title: String = "Event $eventId") =
        CalendarEvent(1L, eventId, beginMillis, beginMillis + hour, title, false)
            .toRegisteredEvent(System.currentTimeMillis())!!

    @Test fun registersReadsAndDeletesEventsThroughTheDao() = runBlocking {
        val dao = Fixtures.freshDatabase(context).registeredEventDao()
        val now = System.currentTimeMillis()
        val first = event(1, now + 48 * hour)
        val second = event(2, now + 72 * hour)
        // `insertAll` answers one id per row, and -1 marks a row it skipped, so none may be -1
        // here.
        assertTrue(dao.insertAll(listOf(first, second)).none { it == -1L })
        assertEquals(listOf("Event 1", "Event 2"), dao.observeAll().first().map { it.title })
        // The same occurrence again is skipped, whatever its registration id.
        assertEquals(listOf(-1L), dao.insertAll(listOf(first.copy(registrationId = "other"))))
        // The first event already had exactly two reservation plans before the duplicate; the
        // count stays at two, so the skipped insert added no plans of its own.
        assertEquals(2, dao.getAllReservationPlans().count { it.registrationId == first.registrationId })

        dao.deleteByRegistrationId(first.registrationId)
        assertNull(dao.getByRegistrationId(first.registrationId))
        // Only the second event's row is left, and its plans play no part in the read.
        assertEquals(listOf(second.registrationId), dao.getAll().map { it.registrationId })
    }

    @Test fun deleteExpiredAndDeleteAllConfirmedKeepTheirRules() = runBlocking {
        val dao = Fixtures.freshDatabase(context).registeredEventDao()
        val now = System.currentTimeMillis()
        val soon = event(1, now + 48 * hour)
        val later = event(2, now + 96 * hour)
        dao.insertAll(listOf(soon, later))
        // A cutoff equal to the first event's expiry removes that row and keeps the later one,
        // whose expiry is larger.
        dao.deleteExpired(soon.expiresAtMillis)
        assertEquals(listOf(later.registrationId), dao.getAll().map { it.registrationId })

        // Delete-all is all or nothing against the exact set the user confirmed.
        assertNull(dao.deleteAllConfirmed(setOf(later.registrationId, "gone")))
        // The refused call removed nothing, so the row is still there.
        assertEquals(1, dao.getAll().size)
        // With the set matching the stored ids exactly, the call returns the removed rows.
        assertEquals(listOf(later.registrationId), dao.deleteAllConfirmed(setOf(later.registrationId))!!.map { it.registrationId })
        assertTrue(dao.getAll().isEmpty())
    }

    /**
     * Once cancellation is requested, a late "APPLIED" report must not move the plan off
     * "PENDING", while a "CANCELLED" report is still recorded.
     */
    @Test fun aPlanWhoseCancellationIsRequestedTakesItsCancelResultButNoLateScheduling() = runBlocking {
        val dao = Fixtures.freshDatabase(context).registeredEventDao()
        val event = event(1, System.currentTimeMillis() + 48 * hour)
        dao.insertAll(listOf(event))
        dao.markPlansForCancellation(event.registrationId)
        val plan = dao.getReservationPlans(event.registrationId).first()
        dao.recordOsResult(plan.planId, "APPLIED", null)
        assertEquals("PENDING", dao.getReservationPlan(plan.planId)!!.state)
        dao.recordOsResult(plan.planId, "CANCELLED", null)
        assertEquals("CANCELLED", dao.getReservationPlan(plan.planId)!!.state)
    }

    @Test fun migratesAVersion1DatabaseTo10() = runBlocking {
        // Drops the singleton so `getInstance` opens the file written below, instead of handing
        // back an instance already built.
        Fixtures.dropDatabaseInstance()
        val begin = System.currentTimeMillis() + 48 * hour
        // The file is opened by name with plain SQLite, so the old layout can be written without
        // Room; `mkdirs` creates the database folder, which may not exist yet in a new test run.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("yobirin.db").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL(
                "CREATE TABLE registered_events (calendarId INTEGER NOT NULL, eventId INTEGER NOT NULL, " +
                    "beginMillis INTEGER NOT NULL, endMillis INTEGER NOT NULL, title TEXT NOT NULL, isAllDay INTEGER NOT NULL, " +
                    "isEnabled INTEGER NOT NULL, sortMillis INTEGER NOT NULL, expiresAtMillis INTEGER NOT NULL, " +
                    "PRIMARY KEY(calendarId, eventId, beginMillis))"
            )
            // Arguments in order: begin, end one hour later, sortMillis equal to begin, and
            // expiresAtMillis equal to the event's end.
            db.execSQL("INSERT INTO registered_events VALUES (1, 7, ?, ?, 'Old', 0, 1, ?, ?)", arrayOf<Any>(begin, begin + hour, begin, begin + hour))
            // Stamps the file as version 1, so the next open runs every migration from there.
            db.version = 1
        }
        val dao = RegisteredEventDatabase.getInstance(context).registeredEventDao()
        val migrated = dao.getAll().single()
        assertEquals("Old", migrated.title)
        // The upgrade has to fill the newer columns: sound and alarm come out on, and the row gets
        // a non-empty registration id.
        assertTrue(migrated.soundEnabled && migrated.alarmEnabled && migrated.registrationId.isNotEmpty())
        assertEquals(migrated.registrationId, dao.getLegacyMigration(migrated.registrationId)!!.registrationId)
        // The migrated row also needs a legacy-migration record and at least one reservation plan
        // under its new id.
        assertTrue(dao.getAllReservationPlans().any { it.registrationId == migrated.registrationId })
    }
}
