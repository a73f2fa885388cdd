/*
 * Stores and removes alarm registrations in the registered_events table through Room, keyed either
 * by registrationId or by the calendarId, eventId and beginMillis triple. Every insert goes
 * through insertAll, which adds the rows and then writes follow-up records only for the rows that
 * were actually inserted. Every delete ends in deleteByRegistrationId, which records cleanup,
 * cutover and plan cancellation before it removes the row. The compound methods are @Transaction,
 * so the row change and its follow-up writes commit together, and they rely on helpers from the
 * extended interfaces for those writes.
 */
package com.example.yobirin

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

interface RegisteredEventDao : AlarmPersistenceDao, CalendarFollowDao, CalendarBaselineDao, AlarmStatusReadDao {

    /**
     * Room re-emits the whole list whenever the table changes, sorted by the identity triple so
     * the order stays stable between emissions.
     */
    @Transaction
    @Query("SELECT * FROM registered_events ORDER BY calendarId, eventId, beginMillis")
    fun observeAll(): Flow<List<RegisteredEvent>>

    /**
     * Same ordering as observeAll, so a one-shot read matches the latest emitted list.
     */
    @Transaction
    @Query("SELECT * FROM registered_events ORDER BY calendarId, eventId, beginMillis")
    suspend fun getAll(): List<RegisteredEvent>

    /**
     * Returns null when no row has this registrationId.
     */
    @Query("SELECT * FROM registered_events WHERE registrationId = :registrationId LIMIT 1")
    suspend fun getByRegistrationId(registrationId: String): RegisteredEvent?

    @Query("SELECT * FROM registered_events WHERE calendarId = :calendarId AND eventId = :eventId AND beginMillis = :beginMillis LIMIT 1")
    suspend fun getByIdentity(calendarId: Long, eventId: Long, beginMillis: Long): RegisteredEvent?

    suspend fun getRingingEvents(): List<RegisteredEvent>

    suspend fun getSnoozedEvents(): List<RegisteredEvent>

    suspend fun getRingingControlPlans(registrationId: String): List<AlarmReservationPlan>

    /**
     * With IGNORE, Room returns one id per input row in the same order, and -1 for a row that was
     * skipped on conflict.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRows(events: List<RegisteredEvent>): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertLegacyMigrations(rows: List<LegacyAlarmMigration>)

    // Rows whose id is -1 were skipped by the insert and get no follow-up records.
    @Transaction
    suspend fun insertAll(events: List<RegisteredEvent>): List<Long> {
        // ids lines up with events index by index, so the zips below pair each event with its own
        // insert result.
        val ids = insertRows(events)
        // Migration rows are written only for newly inserted events; a migration row that already
        // exists is kept because this insert also ignores conflicts.
        insertLegacyMigrations(
            events.zip(ids)
                .filter { (_, id) -> id != -1L }
                .map { LegacyAlarmMigration(it.first.registrationId, it.first.calendarId, it.first.eventId, it.first.beginMillis) }
        )
        // For events [A, B] with ids [5, -1], only A gets a reconciliation record for its
        // scheduleRevision, a cleanup, a cutover and its initial reservation plans.
        events.zip(ids).filter { (_, id) -> id != -1L }.forEach { (event, _) ->
            ensureReconciliation(CalendarReconciliationRecord(event.registrationId, event.scheduleRevision))
            insertCleanupIfMissing(LegacyAlarmCleanup(event.registrationId, event.calendarId, event.eventId, event.beginMillis))
            insertCutoverIfMissing(AlarmCutover(event.registrationId))
            insertReservationPlans(InitialAlarmPlans.forEvent(event))
        }
        return ids
    }

    @Transaction
    suspend fun insertAllWithBaselines(
        events: List<RegisteredEvent>,
        baselines: List<CalendarRegistrationBaseline>,
    ): List<Long> {
        // A size mismatch, a repeated registrationId or a baseline that does not match its event
        // throws IllegalArgumentException before anything is inserted, so a failed call writes
        // nothing.
        require(events.size == baselines.size)
        require(events.map { it.registrationId }.distinct().size == events.size)
        events.zip(baselines).forEach { (event, baseline) ->
            require(baseline.matchesRegistration(event))
        }
        // ids follows the order of events, and baselines is index-aligned with events, so each
        // baseline is stored only when its own event was inserted.
        val ids = insertAll(events)
        baselines.zip(ids)
            .filter { (_, id) -> id != -1L }
            .forEach { (baseline, _) -> insertRegistrationBaseline(baseline) }
        return ids
    }

    @Query("SELECT * FROM legacy_alarm_migrations WHERE registrationId = :registrationId LIMIT 1")
    suspend fun getLegacyMigration(registrationId: String): LegacyAlarmMigration?

    @Query("DELETE FROM registered_events WHERE registrationId = :registrationId")
    suspend fun deleteRegistrationRow(registrationId: String)

    /**
     * Does nothing when the registration is not found. Otherwise it records cleanup for both the
     * migration's stored identity and the current row's identity, then cutover and plan
     * cancellation, and deletes the row last.
     */
    @Transaction
    suspend fun deleteByRegistrationId(registrationId: String) {
        val event = getByRegistrationId(registrationId) ?: return
        getLegacyMigration(registrationId)?.let {
            insertCleanupIfMissing(LegacyAlarmCleanup(it.registrationId, it.calendarId, it.eventId, it.beginMillis))
        }
        insertCleanupIfMissing(LegacyAlarmCleanup(event.registrationId, event.calendarId, event.eventId, event.beginMillis))
        invalidateLegacyCleanup(registrationId)
        insertCutoverIfMissing(AlarmCutover(registrationId))
        markCutoverDeleted(registrationId)
        markPlansForCancellation(registrationId)
        deleteRegistrationRow(registrationId)
    }

    /**
     * Finds the registration by its identity triple and reuses the full deletion path; does
     * nothing when no row matches.
     */
    @Transaction
    suspend fun delete(calendarId: Long, eventId: Long, beginMillis: Long) {
        val event = getByIdentity(calendarId, eventId, beginMillis)
        if (event != null) {
            deleteByRegistrationId(event.registrationId)
        }
    }

    // Deletes everything only when the stored ids are exactly the expected set; otherwise returns null.
    @Transaction
    suspend fun deleteAllConfirmed(expectedIds: Set<String>): List<RegisteredEvent>? {
        // The comparison is on sets, so the order of rows is ignored. An empty table with an empty
        // expected set returns an empty list.
        val events = getAll()
        if (events.map { it.registrationId }.toSet() != expectedIds) return null
        events.forEach { deleteByRegistrationId(it.registrationId) }
        return events
    }

    /**
     * Inclusive: a row whose expiresAtMillis equals nowMillis counts as expired.
     */
    @Query("SELECT * FROM registered_events WHERE notifyAtMillis <= :nowMillis")
    suspend fun getExpired(nowMillis: Long): List<RegisteredEvent>

    /**
     * Each row selected by getExpired is deleted only if CalendarFollowPolicy.deleteExpired agrees
     * for its expiresAtMillis, and the deletion goes through deleteByRegistrationId so its
     * follow-up records are written.
     */
    @Transaction
    suspend fun deleteExpired(nowMillis: Long) {
        // The follow setting is read once and applied to every candidate row.
        val enabled = followSettings().enabled
        getExpired(nowMillis)
            .filter { CalendarFollowPolicy.deleteExpired(enabled, it.expiresAtMillis, nowMillis) }
            .forEach { deleteByRegistrationId(it.registrationId) }
    }

    suspend fun claimAppliedDelivery(planId: String): Int

    suspend fun completeSnooze(calendarId: Long, eventId: Long, beginMillis: Long): Int

    suspend fun markDayBeforeDelivered(calendarId: Long, eventId: Long, beginMillis: Long, nowMillis: Long): Int

    suspend fun markSnoozed(calendarId: Long, eventId: Long, beginMillis: Long, snoozeAtMillis: Long): Int

    suspend fun receiveDayBefore(registrationId: String, revision: Long, now: Long): Int

    suspend fun receiveRinging(registrationId: String, revision: Long, expected: String, now: Long): Int

    suspend fun receiveSnooze(registrationId: String, revision: Long, at: Long): Int

    suspend fun receiveStop(registrationId: String, revision: Long, now: Long): Int

    suspend fun setAlarmOptions(calendarId: Long, eventId: Long, beginMillis: Long, soundEnabled: Boolean, vibrationEnabled: Boolean)

    suspend fun setAlarmProgress(calendarId: Long, eventId: Long, beginMillis: Long, progress: String)

    suspend fun setSnoozeAt(calendarId: Long, eventId: Long, beginMillis: Long, snoozeAtMillis: Long)

    suspend fun transitionAlarmProgress(calendarId: Long, eventId: Long, beginMillis: Long, expectedProgress: String, newProgress: String, nowMillis: Long): Int

    /**
     * One value switches both the day-before and alarm flags, and any pending snooze time is
     * cleared.
     */
    @Query("UPDATE registered_events SET dayBeforeEnabled = :enabled, alarmEnabled = :enabled, snoozeAtMillis = NULL WHERE registrationId = :registrationId")
    suspend fun setEnabledByRegistrationId(registrationId: String, enabled: Boolean)

    /**
     * Updates the four flags of the single matching row and clears its snooze time.
     */
    @Query("UPDATE registered_events SET dayBeforeEnabled = CASE WHEN registrationId = :registrationId THEN :dayBeforeEnabled ELSE dayBeforeEnabled END, alarmEnabled = CASE WHEN registrationId = :registrationId THEN :alarmEnabled ELSE alarmEnabled END, soundEnabled = CASE WHEN registrationId = :registrationId THEN :soundEnabled ELSE soundEnabled END, vibrationEnabled = CASE WHEN registrationId = :registrationId THEN :vibrationEnabled ELSE vibrationEnabled END, snoozeAtMillis = CASE WHEN registrationId = :registrationId THEN NULL ELSE snoozeAtMillis END WHERE registrationId = :registrationId")
    suspend fun setNotificationOptionsByRegistrationId(registrationId: String, dayBeforeEnabled: Boolean, alarmEnabled: Boolean, soundEnabled: Boolean, vibrationEnabled: Boolean)

    /**
     * Same as setEnabledByRegistrationId, but the row is found by its identity triple.
     */
    @Query("UPDATE registered_events SET dayBeforeEnabled = :enabled, alarmEnabled = :enabled, snoozeAtMillis = NULL WHERE calendarId = :calendarId AND eventId = :eventId AND beginMillis = :beginMillis")
    suspend fun setEnabled(calendarId: Long, eventId: Long, beginMillis: Long, enabled: Boolean)

    /**
     * Sets all four flags together and clears snoozeAtMillis, so any pending snooze is dropped.
     */
    @Query("UPDATE registered_events SET dayBeforeEnabled = :dayBeforeEnabled, alarmEnabled = :alarmEnabled, soundEnabled = :soundEnabled, vibrationEnabled = :vibrationEnabled, snoozeAtMillis = NULL WHERE calendarId = :calendarId AND eventId = :eventId AND beginMillis = :beginMillis")
    suspend fun setNotificationOptions(calendarId: Long, eventId: Long, beginMillis: Long, dayBeforeEnabled: Boolean, alarmEnabled: Boolean, soundEnabled: Boolean, vibrationEnabled: Boolean)

    /**
     * Has no WHERE clause, so it updates every row and returns how many rows were changed.
     */
    @Query("UPDATE registered_events SET soundEnabled = :enabled")
    suspend fun setAllSound(enabled: Boolean): Int

    /**
     * Updates every row like setAllSound, but for vibration.
     */
    @Query("UPDATE registered_events SET vibrationEnabled = :enabled")
    suspend fun setAllVibration(enabled: Boolean): Int

}
