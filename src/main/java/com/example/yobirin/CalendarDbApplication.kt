/*
 * Applies a prepared calendar update to the local Room database. apply takes AlarmOutputGate.mutex
 * and calls applyUnderGate, which does not lock anything itself. Inside one transaction,
 * applyUnderGate re-checks that the job, registration, settings, head snapshot, baseline, scope
 * and observed identity still match what the job expected. It then writes the new event values and
 * head, and replaces reservation plans when the timing changed. Every failed check goes through
 * deferWithReason, which returns DEFERRED with a reason code and, if the job is still current and
 * PREPARED, marks it for reevaluation.
 */
package com.example.yobirin

import android.content.Context
import androidx.room.withTransaction
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.IOException

class CalendarDbApplication(private val db: RegisteredEventDatabase) {
    companion object {
        /**
         * Builds an instance only for a test package whose database is file-backed, has the
         * expected name prefix, and sits at the app's own database path; any other setup fails
         * with IllegalArgumentException, and resolving canonical paths can throw IOException.
         */
        @Throws(IOException::class)
        fun forIsolatedTests(context: Context, db: RegisteredEventDatabase): CalendarDbApplication {
            require(context.packageName == "com.example.yobirin.migrationtest") { "Isolated package required" }
            val name = db.openHelper.databaseName
            // Rejecting path separators keeps getDatabasePath(name) inside the app's database
            // directory, so the location check below compares like with like.
            require(name != null && name.startsWith("migration_test_") && !name.contains('/') && !name.contains('\\')) {
                "Synthetic test database required"
            }
            // Opening the writable database yields its file path; a null path means the database
            // has no file and is rejected.
            val path = db.openHelper.writableDatabase.path
                ?: throw IllegalArgumentException("File-backed test database required")
            // Canonical files resolve relative segments and links, so two spellings of the same
            // file compare equal.
            require(File(path).canonicalFile == context.getDatabasePath(name).canonicalFile) {
                "Isolated database location required"
            }
            return CalendarDbApplication(db)
        }
    }

    suspend fun apply(
        registrationId: String,
        updateId: String,
        first: CalendarIdentityObservation,
        second: CalendarIdentityObservation,
        now: Long,
        snoozeEnabled: Boolean
    ): CalendarDbApplyResult = AlarmOutputGate.mutex.withLock { applyUnderGate(
        registrationId,
        updateId,
        first,
        second,
        now,
        snoozeEnabled
    ) }

    internal suspend fun applyUnderGate(
        registrationId: String,
        updateId: String,
        first: CalendarIdentityObservation,
        second: CalendarIdentityObservation,
        now: Long,
        snoozeEnabled: Boolean
    ): CalendarDbApplyResult {
        // Negative timestamps are rejected before any database work.
        require(now >= 0)
        // A thrown check() or other exception inside this block rolls back every write made so
        // far.
        return db.withTransaction {
            val eventDao = db.registeredEventDao()
            val dao = db.calendarUpdateDao()
            val job = dao.job(registrationId)
            // For a missing or superseded job, deferWithReason writes nothing, because its
            // updateId guard fails.
            if (job == null || job.updateId != updateId) return@withTransaction deferWithReason(job, updateId, dao, "JOB_NOT_CURRENT")
            // States past commit return success without writing, so a repeated call for the same
            // update is harmless.
            if (job.state in setOf("DB_COMMITTED", "OS_PENDING", "RETRYABLE", "COMPLETE")) return@withTransaction CalendarDbApplyResult(CalendarDbApplyStatus.ALREADY_COMMITTED)
            if (job.state != "PREPARED") return@withTransaction deferWithReason(job, updateId, dao, "JOB_REQUIRES_REEVALUATION")
            val event = eventDao.getByRegistrationId(registrationId) ?: return@withTransaction deferWithReason(job, updateId, dao, "REGISTRATION_MISSING")
            val settings = eventDao.followSettings()
            if (!settings.enabled || settings.generation != job.expectedSettingsGeneration) return@withTransaction deferWithReason(job, updateId, dao, "SETTINGS_CHANGED")
            if (event.registrationId != job.registrationId || event.calendarId != job.calendarId)
                return@withTransaction deferWithReason(job, updateId, dao, "REGISTRATION_ID_MISMATCH")
            if (event.scheduleRevision != job.expectedScheduleRevision)
                return@withTransaction deferWithReason(job, updateId, dao, "SCHEDULE_REVISION_CHANGED")
            if (CalendarUpdateFingerprint.registration(event) != job.expectedRegistrationFingerprint)
                return@withTransaction deferWithReason(job, updateId, dao, "REGISTRATION_CHANGED")
            val head = dao.head(registrationId) ?: return@withTransaction deferWithReason(job, updateId, dao, "HEAD_MISSING")
            if (head.contentVersion != job.expectedContentVersion || !head.matches(event))
                return@withTransaction deferWithReason(job, updateId, dao, "HEAD_CHANGED")
            val baseline = eventDao.getRegistrationBaseline(registrationId)
                ?: return@withTransaction deferWithReason(job, updateId, dao, "BASELINE_MISSING")
            // The baseline must match the job both as freshly fingerprinted and as recorded on the
            // head.
            if (CalendarUpdateFingerprint.baseline(baseline) != job.expectedBaselineFingerprint ||
                head.baselineFingerprint != job.expectedBaselineFingerprint
            ) return@withTransaction deferWithReason(job, updateId, dao, "BASELINE_CHANGED")
            val scope = dao.scope(job.calendarId)
            // The scope must still be at the expected epoch, unverified, and without an approved
            // profile.
            if (scope == null || scope.epoch != job.expectedScopeEpoch || scope.state != "UNVERIFIED" || scope.approvedProfileVersion != null)
                return@withTransaction deferWithReason(job, updateId, dao, "SCOPE_INVALIDATED")
            val assessment = GoogleSingleIdentityEvaluator.evaluate(
                event, baseline, first, second, GoogleProfile.READER_TRIAL_ONLY,
                ScopeObservation.NO_DISCONTINUITY_OBSERVED, head
            )
            val candidate = assessment.candidate
            if (GoogleNameTimeComparator.compare(assessment).kind != NameTimeChangeKind.UPDATED || candidate == null)
                // The reason embeds the evaluator's hold reason, or NOT_UPDATED when none is
                // given, for example IDENTITY_NOT_UPDATED.
                return@withTransaction deferWithReason(job, updateId, dao, "IDENTITY_${assessment.holdReason?.name ?: "NOT_UPDATED"}")
            val values = CalendarValues(job.targetTitle, job.targetBeginMillis, job.targetEndMillis, false)
            // The evaluated candidate must land exactly on the job's stored target title and
            // times.
            if (candidate.after != values) return@withTransaction deferWithReason(job, updateId, dao, "TARGET_CHANGED")
            if (event.alarmProgress == "RINGING") return@withTransaction deferWithReason(job, updateId, dao, "RINGING")
            val revision = CalendarUpdatePreparationPolicy.plannedRevision(event, values)
                ?: return@withTransaction deferWithReason(job, updateId, dao, "INVALID_REVISION_OR_STATE")
            // For example, a head at contentVersion 7 requires plannedContentVersion 8. Excluding
            // Long.MAX_VALUE first keeps the +1 from overflowing.
            if (revision != job.plannedScheduleRevision || head.contentVersion == Long.MAX_VALUE ||
                job.plannedContentVersion != head.contentVersion + 1L
            ) return@withTransaction deferWithReason(job, updateId, dao, "PLANNED_VERSION_MISMATCH")
            val allEvents = eventDao.getAll()
            // Another registration pointing at the same calendar and event blocks the update.
            if (allEvents.any { it.registrationId != registrationId && it.calendarId == event.calendarId && it.eventId == event.eventId })
                return@withTransaction deferWithReason(job, updateId, dao, "DUPLICATE_SOURCE")
            // Policy failures become deferrals instead of escaping the transaction.
            val intended = try { CalendarDbIntentPolicy.build(event, values, revision, now, snoozeEnabled) } catch (_: IllegalArgumentException) {
                return@withTransaction deferWithReason(job, updateId, dao, "INVALID_STATE_OR_TIMES")
            } catch (_: ArithmeticException) {
                return@withTransaction deferWithReason(job, updateId, dao, "TIME_OVERFLOW")
            }
            val timingChanged = event.beginMillis != values.beginMillis || event.endMillis != values.endMillis
            val existingPlans = eventDao.getReservationPlans(registrationId)
            // A live plan that is still being installed, or that is applied, unclaimed and already
            // due, means an alarm may be firing now.
            if (existingPlans.any { !it.cancelRequested && it.state != "CANCELLED" && (it.lastError == "OS_INSTALLING" || (!it.deliveryClaimed && it.state == "APPLIED" && it.triggerAtMillis <= now)) })
                return@withTransaction deferWithReason(job, updateId, dao, "DELIVERY_IN_PROGRESS")
            // Unclaimed plans that are not yet cancelled can still fire until cancellation reaches
            // the OS, so they count alongside the new plans.
            val plansDuringCancellation = existingPlans.filter { !it.cancelRequested && !it.deliveryClaimed && it.state != "CANCELLED" }
            val plansAfterCommit = plansDuringCancellation + intended.plans
            // Defer when any remaining or new alarm would fire within the next two minutes.
            if (plansAfterCommit.any { it.triggerAtMillis > now && it.triggerAtMillis - now <= AutoApplicationPolicy.NEAR_DELIVERY_MILLIS })
                return@withTransaction deferWithReason(job, updateId, dao, "NEAR_DELIVERY")

            // Exactly one row must change; otherwise the exception undoes the whole transaction.
            check(dao.updateRegistration(intended.event) == 1)
            val committedHead = head.copy(
                contentVersion = job.plannedContentVersion,
                snapshotTitle = values.title,
                snapshotBeginMillis = values.beginMillis,
                snapshotEndMillis = values.endMillis
            )
            check(dao.updateHead(committedHead) == 1)
            // A title-only change keeps the existing plans; only a timing change cancels them and
            // inserts the new ones.
            if (timingChanged) {
                eventDao.markPlansForCancellation(registrationId)
                eventDao.insertReservationPlans(intended.plans)
            }
            // A timing change leaves OS alarm work outstanding, so the job stays DB_COMMITTED with
            // reason OS_NOT_APPLIED; otherwise it is COMPLETE.
            val committedState = if (timingChanged) "DB_COMMITTED" else "COMPLETE"
            val reason = if (timingChanged) "OS_NOT_APPLIED" else null
            check(dao.commitPreparedJob(updateId, committedState, reason) == 1)
            CalendarDbApplyResult(CalendarDbApplyStatus.APPLIED)
        }
    }

    /**
     * Records the reason on the job only when it is the current PREPARED job, and requires exactly
     * one row to change. In every case it returns DEFERRED with the reason.
     */
    private suspend fun deferWithReason(job: CalendarUpdateJob?, updateId: String, dao: CalendarUpdateDao, reason: String): CalendarDbApplyResult {
        if (job != null && job.updateId == updateId && job.state == "PREPARED") check(dao.requireReevaluation(updateId, reason) == 1)
        return CalendarDbApplyResult(CalendarDbApplyStatus.DEFERRED, reason)
    }
}
