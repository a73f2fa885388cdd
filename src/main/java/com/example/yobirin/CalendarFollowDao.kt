/*
 * Room data access for calendar follow: one settings row with id 0, per-registration
 * reconciliation records, and registrations bound as PROVIDER_IMMUTABLE. followSettings inserts a
 * default row with IGNORE and then reads it, so the later reads can expect a row. The settings
 * generation changes only through setCalendarFollowEnabled. recordDeferredObservation accepts a
 * caller's generation and revision only while they still match the stored ones, and then writes
 * the reconciliation record as DEFERRED.
 */
package com.example.yobirin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CalendarFollowDao {

    @Query("SELECT * FROM calendar_follow_settings WHERE id = 0")
    fun observeFollowSettings(): Flow<CalendarFollowSettings?>

    @Query("SELECT * FROM calendar_follow_settings WHERE id = 0")
    suspend fun readFollowSettings(): CalendarFollowSettings?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFollowSettings(settings: CalendarFollowSettings)

    /**
     * The WHERE clause skips the row once generation equals Long.MAX_VALUE, so the increment never
     * overflows and the update reports 0 rows instead.
     */
    @Query(
        "UPDATE calendar_follow_settings SET enabled = :enabled, " +
            "generation = generation + 1 " +
            "WHERE id = 0 AND generation < 9223372036854775807"
    )
    /**
     * Returns 1 when the id 0 row exists and was bumped, otherwise 0.
     */
    suspend fun updateFollowSetting(enabled: Boolean): Int

    /**
     * Returns 0 when no record with this registrationId exists.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateReconciliation(record: CalendarReconciliationRecord): Int

    /**
     * With IGNORE an existing record stays untouched, so this call only creates a missing one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun ensureReconciliation(record: CalendarReconciliationRecord)

    @Query("SELECT * FROM calendar_reconciliation WHERE registrationId = :id")
    suspend fun getReconciliation(id: String): CalendarReconciliationRecord?

    @Query(
        "SELECT * FROM registered_events WHERE registrationId = :id AND " +
            "calendarBindingKind = 'PROVIDER_IMMUTABLE'"
    )
    /**
     * A registration with any other binding kind returns null and is treated as not followed.
     */
    suspend fun findFollowRegistration(id: String): RegisteredEvent?

    @Transaction
    suspend fun followSettings(): CalendarFollowSettings {
        // IGNORE keeps existing settings, and the read below throws unless a row with id 0 exists
        // afterwards.
        insertFollowSettings(CalendarFollowSettings())
        return requireNotNull(readFollowSettings())
    }

    /** 同一 transaction 内で設定・登録・attempt 順序を判定し、採用時だけ観測値を最終化する。 */
    @Transaction
    suspend fun recordDeferredObservation(
        id: String,
        generation: Long,
        revision: Long,
        attemptedAt: Long,
        reason: String,
        candidate: CalendarIdentityCandidate? = null
    ): Boolean {
        require(attemptedAt >= 0 && reason.isNotBlank())
        val settings = followSettings()
        val event = findFollowRegistration(id) ?: return false
        // Stale tokens are rejected without writing: for example, a caller holding generation 3
        // while settings are at 4 gets false.
        if (!settings.enabled || settings.generation != generation || event.scheduleRevision != revision)
            return false
        if (candidate != null &&
            (candidate.calendarId != event.calendarId || candidate.eventId != event.eventId)
        ) return false
        // Seeds a record for this revision if none exists, so the read below cannot be null.
        ensureReconciliation(CalendarReconciliationRecord(registrationId = id, scheduleRevision = revision))
        val current = requireNotNull(getReconciliation(id))
        // An older attempt loses: with 2000 stored and attemptedAt 1500 the method returns false.
        // An equal time or no earlier attempt goes on.
        if (current.lastAttemptMillis?.let { it > attemptedAt } == true) return false
        // When candidate is null, all observed identity fields are cleared to null. Success means
        // exactly one row updated.
        return updateReconciliation(
            current.copy(
                scheduleRevision = revision,
                settingsGeneration = generation,
                identityState = "UNRESOLVED",
                status = "DEFERRED",
                deferredReason = reason,
                lastAttemptMillis = attemptedAt,
                accountName = candidate?.accountName,
                accountType = candidate?.accountType,
                calendarSyncId = candidate?.calendarSyncId,
                observedEventId = candidate?.eventId, sourceUid = candidate?.uid, sourceSyncId = candidate?.syncId,
                originalSyncId = candidate?.originalSyncId, originalId = candidate?.originalId,
                originalInstanceTime = candidate?.originalInstanceTime,
                originalAllDay = candidate?.originalAllDay
            )
        ) == 1
    }

    @Transaction
    suspend fun setCalendarFollowEnabled(enabled: Boolean): CalendarFollowSettings {
        val current = followSettings()
        // 設定値が変わる場合のみ generation を進める。generation が上限に達していれば飽和させず、
        // 以後のcommandとreconciliation世代の一貫性を維持できない状態として失敗させる。
        if (current.enabled != enabled) {
            // For example, switching from false to true at generation 5 stores 6, while passing
            // the current value leaves generation 5.
            check(updateFollowSetting(enabled) == 1) { "Setting generation exhausted" }
        }
        // Reads again because the update query returns only a row count, not the new row.
        return requireNotNull(readFollowSettings())
    }
}
