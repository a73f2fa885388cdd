/*
 * Stages calendar update jobs inside Room transactions, after checking that a proposed name/time
 * change still agrees with the stored registration, follow settings, baseline, follow head and
 * per-calendar scope session. prepare creates the head and scope session on first use, then writes
 * a PREPARED job recording the settings generation, scope epoch, content version and fingerprints
 * it was checked against. validateForReevaluation compares those recorded values with current rows
 * and stores a reason code on the first mismatch. invalidateScope updates a calendar's scope row,
 * guarded by its current epoch, together with that calendar's jobs.
 */
package com.example.yobirin

import androidx.room.withTransaction
import java.util.UUID

class CalendarUpdatePersistence(
    private val db: RegisteredEventDatabase
) {
    private val events = db.registeredEventDao()
    private val updates = db.calendarUpdateDao()

    /**
     * Returns null on any rejection without writing anything; every read and insert shares one
     * transaction, so the checks and the inserted rows see the same state.
     */
    suspend fun prepare(
        expected: RegisteredEvent,
        settingsGeneration: Long,
        assessment: OperationIdentityAssessment,
        now: Long
    ): CalendarUpdateJob? = db.withTransaction {
        require(now >= 0)
        val candidate = assessment.candidate ?: return@withTransaction null
        // The comparison must classify the change as UPDATED, and the candidate's before values
        // must equal the caller's stored title and times, so a proposal built against older data
        // is dropped.
        if (
            GoogleNameTimeComparator.compare(assessment).kind != NameTimeChangeKind.UPDATED ||
            candidate.registrationId != expected.registrationId ||
            candidate.scheduleRevision != expected.scheduleRevision ||
            candidate.before != CalendarValues(
                expected.title,
                expected.beginMillis,
                expected.endMillis,
                expected.isAllDay
            )
        ) return@withTransaction null
        val settings = events.followSettings()
        if (!settings.enabled || settings.generation != settingsGeneration) {
            return@withTransaction null
        }
        // The stored row must still equal the caller's copy.
        if (events.getByRegistrationId(expected.registrationId) != expected) {
            return@withTransaction null
        }
        val baseline = events.getRegistrationBaseline(expected.registrationId)
            ?: return@withTransaction null
        val expectedBaseline = CalendarUpdateFingerprint.baseline(baseline)
        var head = updates.head(expected.registrationId)
        // With no head yet, the policy decides whether the baseline is eligible; an existing head
        // must match the event and carry the current baseline fingerprint.
        if (head == null) {
            if (!CalendarUpdatePreparationPolicy.baselineEligible(baseline, expected)) {
                return@withTransaction null
            }
        } else if (
            !head.matches(expected) ||
            head.baselineFingerprint != expectedBaseline
        ) return@withTransaction null
        val revision = CalendarUpdatePreparationPolicy.plannedRevision(
            expected,
            candidate.after
        ) ?: return@withTransaction null
        // The job plans contentVersion + 1, which would overflow at Long.MAX_VALUE.
        if (
            head != null &&
            head.contentVersion == Long.MAX_VALUE
        ) return@withTransaction null
        // An existing job under this id blocks a second one.
        if (updates.job(expected.registrationId) != null) {
            return@withTransaction null
        }
        var session = updates.scope(expected.calendarId)
        // A scope session in any state other than UNVERIFIED blocks new jobs for the whole
        // calendar.
        if (session != null && session.state != "UNVERIFIED") {
            return@withTransaction null
        }
        if (head == null) {
            // A new head starts at content version 0, so the first job expects 0 and plans 1.
            head = CalendarFollowHead(
                expected.registrationId,
                0,
                expected.title,
                expected.beginMillis,
                expected.endMillis,
                expected.isAllDay,
                baseline.capturedAtMillis,
                expectedBaseline
            )
            updates.insertHead(head)
        }
        if (session == null) {
            session = CalendarScopeSession(expected.calendarId)
            updates.insertScope(session)
        }
        val job = CalendarUpdateJob(
            UUID.randomUUID().toString(),
            expected.registrationId,
            expected.calendarId,
            head.contentVersion,
            expected.scheduleRevision,
            settingsGeneration,
            session.epoch,
            CalendarUpdateFingerprint.registration(expected),
            expectedBaseline,
            candidate.after.title,
            candidate.after.beginMillis,
            candidate.after.endMillis,
            revision,
            head.contentVersion + 1,
            "PREPARED",
            "APPLICATION_NOT_AUTHORIZED",
            now
        )
        updates.insertJob(job)
        job
    }

    /**
     * Returns true only when every recorded expectation still holds; otherwise it stores a reason
     * code and returns false.
     */
    suspend fun validateForReevaluation(id: String): Boolean =
        db.withTransaction {
            val job = updates.job(id) ?: return@withTransaction false
            if (job.state != "PREPARED") return@withTransaction false
            val event = events.getByRegistrationId(id)
            val baseline = events.getRegistrationBaseline(id)
            val head = updates.head(id)
            val settings = events.followSettings()
            val scope = updates.scope(job.calendarId)
            // Checks run in order and the first failure wins: with settings disabled and a changed
            // registration fingerprint, the code is SETTINGS_CHANGED.
            val code = when {
                event == null -> "REGISTRATION_MISSING"
                !settings.enabled || settings.generation != job.expectedSettingsGeneration ->
                    "SETTINGS_CHANGED"
                CalendarUpdateFingerprint.registration(event) !=
                        job.expectedRegistrationFingerprint ->
                    "REGISTRATION_CHANGED"
                baseline == null ||
                    CalendarUpdateFingerprint.baseline(baseline) !=
                        job.expectedBaselineFingerprint ->
                    "BASELINE_CHANGED"
                head == null ||
                    head.contentVersion != job.expectedContentVersion ||
                    !head.matches(event) ->
                    "HEAD_CHANGED"
                scope == null ||
                    scope.epoch != job.expectedScopeEpoch ||
                    scope.state != "UNVERIFIED" ->
                    "SCOPE_INVALIDATED"
                else -> null
            } ?: return@withTransaction true
            updates.requireReevaluation(job.updateId, code)
            false
        }

    /**
     * Returns false when the calendar has no scope row.
     */
    suspend fun invalidateScope(calendarId: Long): Boolean =
        db.withTransaction {
            val scope = updates.scope(calendarId) ?: return@withTransaction false
            // A failed check throws, and the transaction rolls back.
            check(scope.epoch != Long.MAX_VALUE) { "Scope epoch exhausted" }
            // Exactly one scope row must be updated at the read epoch; any other count throws and
            // rolls back.
            check(
                updates.invalidateScopeRow(
                    calendarId,
                    scope.epoch
                ) == 1
            )
            updates.invalidateScopeJobs(calendarId)
            true
        }
}
