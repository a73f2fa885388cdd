/*
 * Room data access for three tables: alarm reservation plans, legacy alarm cleanup rows and
 * per-registration cutover records. Many updates are compare-and-set: the WHERE clause carries the
 * state the caller expects, and the returned row count shows whether a concurrent writer moved the
 * row first. The default methods transitionPlan, transitionCutover and transitionCleanup check a
 * fixed table of allowed state moves. A forbidden move throws IllegalArgumentException; an allowed
 * one runs the guarded update, and a count of 1 becomes true. These helpers store states as enum
 * constant names, and the queries for unfinished rows return them in a set order.
 */
package com.example.yobirin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AlarmPersistenceDao {
    /**
     * ABORT makes a duplicate id throw, and Room runs the list insert in one transaction, so one
     * clash rejects the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT) suspend fun insertReservationPlans(plans: List<AlarmReservationPlan>)
    /**
     * Ids are strings, so this is text order: an id "10" sorts before "9".
     */
    @Query("SELECT * FROM alarm_plans ORDER BY id") suspend fun getAllReservationPlans(): List<AlarmReservationPlan>
    /**
     * Returns null when no row has the id; transitionPlan then returns false.
     */
    @Query("SELECT * FROM alarm_plans WHERE id = :planId") suspend fun getReservationPlan(planId: String): AlarmReservationPlan?
    @Query("SELECT * FROM alarm_plans WHERE registrationId = :registrationId") suspend fun getReservationPlans(registrationId: String): List<AlarmReservationPlan>
    /**
     * Changes the row only while it still holds expectedState; returns rows changed, so 0 means
     * another writer moved it first.
     */
    @Query("UPDATE alarm_plans SET state = :nextState, desiredAfterRun = CASE WHEN :nextState = 'PENDING' THEN 1 WHEN :nextState = 'APPLIED' THEN 0 ELSE desiredAfterRun END, lastFailure = :error WHERE id = :planId AND state = :expectedState") suspend fun compareAndSetPlanState(planId: String, expectedState: String, nextState: String, error: String?): Int
    /**
     * Flags every plan of the registration whatever its state and clears desiredAfterRun.
     * Afterwards transitionPlan refuses to move such a plan to PENDING or APPLIED, and
     * recordOsResult drops APPLIED results for it.
     */
    @Query("UPDATE alarm_plans SET cancelRequested = 1, desiredAfterRun = 0 WHERE registrationId = :registrationId") suspend fun markPlansForCancellation(registrationId: String)
    /**
     * Sorting by trigger time, then id, keeps the replay order stable when times tie.
     */
    @Query("SELECT * FROM alarm_plans WHERE state IN ('PENDING','CANCEL_PENDING') ORDER BY createdAtMillis, id") suspend fun getUnfinishedReservationPlans(): List<AlarmReservationPlan>

    /**
     * IGNORE leaves an existing row with the same key untouched, so calling this again never
     * resets its state or error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insertCleanupIfMissing(cleanup: LegacyAlarmCleanup)
    /**
     * Oldest update first, with the key columns ordering rows that share a time.
     */
    @Query("SELECT * FROM legacy_alarm_cleanup WHERE state = 'PENDING' ORDER BY updatedAtMillis, calendarId, eventId, occurrenceBeginMillis") suspend fun getUnfinishedLegacyCleanup(): List<LegacyAlarmCleanup>
    /**
     * Does not filter by registration, so one occurrence can return rows from several
     * registrations; the guarded updates also match on registrationId.
     */
    @Query("SELECT * FROM legacy_alarm_cleanup WHERE calendarId = :calendarId AND eventId = :eventId AND occurrenceBeginMillis = :beginMillis") suspend fun getLegacyCleanupForKey(calendarId: Long, eventId: Long, beginMillis: Long): List<LegacyAlarmCleanup>
    /**
     * Sets only the flag and leaves state alone. acknowledgeLegacyCleanup compares invalidated, so
     * an acknowledgement based on a read taken before this call no longer matches.
     */
    @Query("UPDATE legacy_alarm_cleanup SET invalidated = 1 WHERE registrationId = :registrationId") suspend fun invalidateLegacyCleanup(registrationId: String)
    /**
     * Returns rows changed, and 0 if the row is missing or its state is no longer expectedState.
     * error replaces lastError, so null clears it.
     */
    @Query("UPDATE legacy_alarm_cleanup SET state = :nextState, lastError = :error WHERE registrationId = :registrationId AND calendarId = :calendarId AND eventId = :eventId AND occurrenceBeginMillis = :beginMillis AND state = :expectedState") suspend fun compareAndSetCleanupState(registrationId: String, calendarId: Long, eventId: Long, beginMillis: Long, expectedState: String, nextState: String, error: String?): Int

    /**
     * IGNORE keeps any existing cutover row as it is.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insertCutoverIfMissing(cutover: AlarmCutover)
    /**
     * No state guard; a call without error clears lastError.
     */
    @Query("UPDATE alarm_cutover SET oldAction = :state, lastFailure = :error WHERE registrationId = :id") suspend fun recordCutover(id: String, state: String, error: String? = null)
    /**
     * oldAction is overwritten with the new state name, and lastFailure takes error even when it
     * is null.
     */
    @Query("UPDATE alarm_cutover SET state = :nextState, oldAction = :nextState, lastFailure = :error WHERE registrationId = :registrationId AND state = :expectedState") suspend fun compareAndSetCutoverState(registrationId: String, expectedState: String, nextState: String, error: String?): Int
    /**
     * Null when the registration has no cutover row.
     */
    @Query("SELECT * FROM alarm_cutover WHERE registrationId = :registrationId") suspend fun getCutover(registrationId: String): AlarmCutover?
    @Query("SELECT * FROM alarm_cutover WHERE state <> 'COMPLETE' ORDER BY updatedAt") suspend fun getUnfinishedCutovers(): List<AlarmCutover>
    /**
     * Has no state guard, so it overwrites any current state. Only COMPLETE counts as finished, so
     * the row still appears in getUnfinishedCutovers.
     */
    @Query("UPDATE alarm_cutover SET state = 'CLEANUP_DELETED', oldAction = 'DELETED', lastFailure = NULL WHERE registrationId = :registrationId") suspend fun markCutoverDeleted(registrationId: String)

    /**
     * Applies only if the whole snapshot the caller read is unchanged. IS, not =, lets a null
     * expectedError match a NULL lastError.
     */
    @Query("UPDATE alarm_plans SET state = :state, lastFailure = :error WHERE id = :id AND state = :expectedState AND cancelRequested = :expectedCancel AND claimed = :expectedClaim AND lastFailure IS :expectedError") suspend fun compareAndSetOsResult(id: String, expectedState: String, expectedCancel: Boolean, expectedClaim: Boolean, expectedError: String?, state: String, error: String?): Int

    /**
     * Succeeds only if both state and the invalidated flag still equal the caller's snapshot; 0
     * means the row moved or was invalidated meanwhile.
     */
    @Query("UPDATE legacy_alarm_cleanup SET state = 'COMPLETE', lastError = NULL WHERE registrationId = :id AND calendarId = :calendarId AND eventId = :eventId AND occurrenceBeginMillis = :beginMillis AND state = :expectedState AND invalidated = :expectedInvalidated")
    suspend fun acknowledgeLegacyCleanup(id: String, calendarId: Long, eventId: Long, beginMillis: Long, expectedState: String, expectedInvalidated: Boolean): Int

    /**
     * Only unfinished plans change. An APPLIED result is dropped once cancellation is
     * requested.
     */
    @Query("UPDATE alarm_plans SET state = :state, lastFailure = :error WHERE id = :id AND state IN ('PENDING','CANCEL_PENDING') AND (:state <> 'APPLIED' OR cancelRequested = 0)") suspend fun recordOsResult(id: String, state: String, error: String?)

    /**
     * Reads the plan, then validates the move and applies it with a state-guarded update. Example:
     * a PENDING plan without a cancel request, moved to APPLIED, passes the table; the update sets
     * desiredAfterRun to 0, and a count of 1 gives true. If another writer made it FAILED in
     * between, the update matches 0 rows and this returns false.
     */
    suspend fun transitionPlan(planId: String, expected: ReservationState, next: ReservationState, error: String? = null): Boolean {
        // A missing plan or a state that already differs from expected returns false rather than
        // throwing; only the rule checks below throw.
        val plan = getReservationPlan(planId) ?: return false
        if (plan.state != expected.name) return false
        // Throws when a cancellation was requested and the move would schedule again; other
        // targets are left to the table below.
        require(!(plan.cancelRequested && next in setOf(ReservationState.PENDING, ReservationState.APPLIED))) {
            "A cancellation request cannot become a scheduling request"
        }
        // Allowed moves from each expected state; a false result throws rather than returning
        // false.
        val allowed = when (expected) {
            ReservationState.PENDING -> next in setOf(ReservationState.APPLIED, ReservationState.FAILED, ReservationState.CANCEL_PENDING)
            ReservationState.APPLIED -> next in setOf(ReservationState.PENDING, ReservationState.CANCEL_PENDING)
            ReservationState.FAILED -> next in setOf(ReservationState.PENDING, ReservationState.CANCEL_PENDING)
            // A pending cancel ends as CANCELLED or FAILED and cannot go back to scheduling.
            ReservationState.CANCEL_PENDING -> next in setOf(ReservationState.CANCELLED, ReservationState.FAILED)
            // CANCELLED is terminal.
            ReservationState.CANCELLED -> false
        }
        require(allowed) { "Invalid reservation transition: $expected -> $next" }
        // The update repeats the state check, so a change between the read above and this write
        // still yields false.
        return compareAndSetPlanState(planId, expected.name, next.name, error) == 1
    }

    /**
     * Unlike transitionPlan, no row is read first: the table is checked, then the guarded update
     * alone decides, and a missing row returns false.
     */
    suspend fun transitionCutover(registrationId: String, expected: CutoverState, next: CutoverState, error: String? = null): Boolean {
        val allowed = when (expected) {
            CutoverState.PENDING -> next == CutoverState.PREPARING
            CutoverState.PREPARING -> next in setOf(CutoverState.NEW_READY, CutoverState.FAILED)
            CutoverState.NEW_READY -> next in setOf(CutoverState.CLEANUP_PENDING, CutoverState.FAILED)
            CutoverState.CLEANUP_PENDING -> next in setOf(CutoverState.COMPLETE, CutoverState.FAILED)
            // A failed cutover can only restart at PREPARING; COMPLETE and every other state reach
            // the else and allow nothing.
            CutoverState.FAILED -> next == CutoverState.PREPARING
            else -> false
        }
        require(allowed) { "Invalid cutover transition" }
        return compareAndSetCutoverState(registrationId, expected.name, next.name, error) == 1
    }

    /**
     * The cleanup's own state is not consulted; the caller's expected value is what the update
     * compares, keyed by registration and occurrence.
     */
    suspend fun transitionCleanup(cleanup: LegacyAlarmCleanup, expected: CleanupState, next: CleanupState, error: String? = null): Boolean {
        // PENDING may go to COMPLETE or FAILED, and FAILED back to PENDING for a retry; anything
        // else throws IllegalArgumentException.
        require(
            (expected == CleanupState.PENDING && next in setOf(CleanupState.COMPLETE, CleanupState.FAILED)) ||
                (expected == CleanupState.FAILED && next == CleanupState.PENDING)
        ) { "Invalid cleanup transition" }
        // beginMillis is matched against occurrenceBeginMillis; true only when exactly one row
        // changed.
        return compareAndSetCleanupState(
            cleanup.registrationId,
            cleanup.calendarId,
            cleanup.eventId,
            cleanup.beginMillis,
            expected.name,
            next.name,
            error
        ) == 1
    }
}
