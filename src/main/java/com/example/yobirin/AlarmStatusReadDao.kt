/*
 * Room DAO with two observable queries: event snapshots ordered by start time then id, read in one
 * transaction, and a live count of plans needing cleanup.
 */
package com.example.yobirin

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface AlarmStatusReadDao {
    @Transaction
    @Query(
        """SELECT e.* FROM event_table e
        ORDER BY e.timeInMillis, e.id"""
    )
    fun observeAlarmStatus(): Flow<List<AlarmStatusSnapshot>>

    /**
     * Counts plans not cancel-requested and not claimed whose event is missing, disabled,
     * malformed, being modified, switching reminders or on another schedule revision. The LEFT
     * JOIN keeps plans with no event so that e.id IS NULL catches them.
     */
    @Query(
        """SELECT COUNT(*) FROM alarm_plan ap
        LEFT JOIN event_table e ON e.id=ap.eventId
        WHERE ap.cancelRequested=0 AND ap.deliveryClaimed=0
          AND (
            e.id IS NULL OR e.isEnabled=0 OR e.endTimeInMillis < e.timeInMillis
            OR e.alarmProgress NOT IN ('PENDING', 'RINGING', 'SNOOZED', 'COMPLETED')
            OR e.alarmModifyingId IS NOT NULL OR e.reminderSwitchActive=1
            OR e.scheduleRevision<>ap.scheduleRevision
          )"""
    )
    fun observeOrphanedAlarmCleanupCount(): Flow<Int>
}
