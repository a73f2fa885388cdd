/*
 * Room access to follow heads, update jobs and scope sessions. Job state is text, and the set
 * COMMITTED, DISCARDED, REEVALUATION_REQUIRED, REJECTED, FAILED splits unfinishedJobs from osJobs.
 * State changes are conditional UPDATEs that test the current state in their WHERE clause and
 * return the affected row count, so 0 means the job was absent or not in the expected state;
 * callers should act on that count rather than on an earlier read.
 */
package com.example.yobirin

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CalendarUpdateDao {
    /**
     * ABORT makes a duplicate primary key throw a constraint exception instead of replacing the
     * existing head.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT) suspend fun insertHead(head: CalendarFollowHead)
    @Query("SELECT * FROM calendar_follow_heads WHERE registrationId = :id") suspend fun head(id: String): CalendarFollowHead?
    @Update suspend fun updateHead(head: CalendarFollowHead): Int
    /**
     * The returned count is the number of rows matched by primary key; 0 means no such
     * registration row exists.
     */
    @Update suspend fun updateRegistration(event: RegisteredEvent): Int

    @Insert(onConflict = OnConflictStrategy.ABORT) suspend fun insertJob(job: CalendarUpdateJob)
    @Query("SELECT * FROM calendar_update_jobs WHERE state NOT IN ('COMMITTED', 'DISCARDED', 'REEVALUATION_REQUIRED', 'REJECTED', 'FAILED')") suspend fun unfinishedJobs(): List<CalendarUpdateJob>
    @Query("SELECT * FROM calendar_update_jobs WHERE state IN ('COMMITTED', 'DISCARDED', 'REEVALUATION_REQUIRED', 'REJECTED', 'FAILED')") suspend fun osJobs(): List<CalendarUpdateJob>
    /**
     * Only COMMITTED rows, a subset of what osJobs returns.
     */
    @Query("SELECT * FROM calendar_update_jobs WHERE state = 'COMMITTED'") suspend fun completedOsJobs(): List<CalendarUpdateJob>
    @Query("SELECT * FROM calendar_update_jobs WHERE updateId = :id") suspend fun job(id: String): CalendarUpdateJob?
    @Insert(onConflict = OnConflictStrategy.ABORT) suspend fun insertScope(scope: CalendarScopeSession)
    /**
     * With IGNORE an existing row is kept and the returned row id is -1, which tells the caller
     * nothing was inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insertScopeIfAbsent(scope: CalendarScopeSession): Long
    @Query("SELECT * FROM calendar_scope_sessions WHERE id = :id") suspend fun scope(id: Long): CalendarScopeSession?
    @Query("UPDATE calendar_scope_sessions SET state = 'INVALIDATED', invalidatedEpoch = :epoch WHERE id = :id AND state = 'ACTIVE'") suspend fun invalidateScopeRow(id: Long, epoch: Long): Int

    /**
     * Only non-terminal jobs move; a job that is already terminal keeps its state and reason, and
     * the call returns 0.
     */
    @Query("UPDATE calendar_update_jobs SET state = 'REEVALUATION_REQUIRED', reason = :reason WHERE updateId = :id AND state NOT IN ('COMMITTED', 'DISCARDED', 'REEVALUATION_REQUIRED', 'REJECTED', 'FAILED')") suspend fun requireReevaluation(id: String, reason: String): Int
    /**
     * Only PREPARED or REEVALUATION_REQUIRED jobs are discarded; OS_JOB_ACCEPTED and terminal jobs
     * are left as they are.
     */
    @Query("UPDATE calendar_update_jobs SET state = 'DISCARDED', reason = 'stale' WHERE updateId = :id AND state IN ('PREPARED', 'REEVALUATION_REQUIRED')") suspend fun discardStaleJob(id: String): Int
    @Query("UPDATE calendar_update_jobs SET state = 'DISCARDED', reason = 'committed_revalidated' WHERE updateId = :id AND state = 'COMMITTED'") suspend fun discardCompletedJob(id: String): Int
    /**
     * The target state is whatever the caller passes; the only guard is that the job is still
     * PREPARED.
     */
    @Query("UPDATE calendar_update_jobs SET state = :state, reason = :reason WHERE updateId = :id AND state = 'PREPARED'") suspend fun commitPreparedJob(id: String, state: String, reason: String?): Int
    @Query("UPDATE calendar_update_jobs SET state = :next, reason = :reason WHERE updateId = :id AND state = :expected") suspend fun compareAndSetJobState(id: String, expected: String, next: String, reason: String?): Int
    /**
     * Stamps invalidatedEpoch on every ACTIVE session but leaves state ACTIVE, unlike
     * invalidateScopeRow; the id parameter is written as the epoch.
     */
    @Query("UPDATE calendar_scope_sessions SET invalidatedEpoch = :id WHERE state = 'ACTIVE'") suspend fun invalidateScopeJobs(id: Long)
    /**
     * Strictly older generations only: with generation 5, jobs prepared at 3 or 4 are flagged and
     * jobs at 5 are not; reason is left unchanged.
     */
    @Query("UPDATE calendar_update_jobs SET state = 'REEVALUATION_REQUIRED' WHERE state IN ('PREPARED', 'OS_JOB_ACCEPTED') AND expectedSettingsGeneration < :generation") suspend fun invalidatePreparedSettings(generation: Long): Int
}
