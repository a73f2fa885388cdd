/*
 * Commits a calendar update for one registration and then reports how far its OS-side settlement
 * has got. commitUnderGate first retires any earlier job, then prepares a new update and applies
 * it to the database. Each conflict along the way throws a CalendarApplicationHold with a reason
 * code. settleUnderGate runs the OS update worker for the registration, then compares the stored
 * job with the given updateId.
 */
package com.example.yobirin

internal object CalendarApplicationCore {
    @Suppress("LongParameterList")
    suspend fun commitUnderGate(
        db: RegisteredEventDatabase,
        event: RegisteredEvent,
        settings: CalendarFollowSettings,
        oldJob: CalendarUpdateJob?,
        assessment: OperationIdentityAssessment,
        first: CalendarIdentityObservation,
        second: CalendarIdentityObservation,
        now: Long,
        snoozeEnabled: Boolean
    ): CalendarUpdateJob {
        val updates = db.calendarUpdateDao()
        val registeredEvents = db.registeredEventDao()
        // An earlier job only allows a new commit when it is COMPLETE or NEEDS_REEVALUATION; any
        // other state throws UNFINISHED_UPDATE.
        if (oldJob != null) {
            when (oldJob.state) {
                "COMPLETE" -> {
                    // If the planned and expected schedule revisions differ, the completed job is
                    // discarded only after the OS settlement check returns no reason.
                    if (oldJob.plannedScheduleRevision != oldJob.expectedScheduleRevision) {
                        val reason = CalendarOsSettlement.reason(
                            event = event,
                            plans = registeredEvents.getReservationPlans(event.registrationId),
                            cleanupPending = registeredEvents
                                .getUnfinishedLegacyCleanup()
                                .any { it.registrationId == event.registrationId },
                            now = now,
                            snoozeEnabled = snoozeEnabled
                        )
                        if (reason != null) throw CalendarApplicationHold("OS_NOT_SETTLED")
                    }
                    val discarded = updates.discardCompletedJob(oldJob.updateId)
                    // A count other than 1 means the job row changed underneath, so the commit
                    // holds.
                    if (discarded != 1) throw CalendarApplicationHold("JOB_CHANGED")
                }
                "NEEDS_REEVALUATION" -> {
                    val discarded = updates.discardStaleJob(oldJob.updateId)
                    if (discarded != 1) throw CalendarApplicationHold("JOB_CHANGED")
                }
                else -> throw CalendarApplicationHold("UNFINISHED_UPDATE")
            }
        }
        // A null from prepare becomes PREPARATION_CONFLICT.
        val prepared = CalendarUpdatePersistence(db).prepare(
            expected = event,
            settingsGeneration = settings.generation,
            assessment = assessment,
            now = now
        ) ?: throw CalendarApplicationHold("PREPARATION_CONFLICT")
        val applied = CalendarDbApplication(db).applyUnderGate(
            registrationId = event.registrationId,
            updateId = prepared.updateId,
            first = first,
            second = second,
            now = now,
            snoozeEnabled = snoozeEnabled
        )
        // Any status other than APPLIED throws with the reason from the apply step, or with
        // DB_CONFLICT when that reason is null.
        if (applied.status != CalendarDbApplyStatus.APPLIED) {
            throw CalendarApplicationHold(applied.reason ?: "DB_CONFLICT")
        }
        // checkNotNull throws IllegalStateException if no job is found after applying.
        return checkNotNull(updates.job(event.registrationId))
    }

    suspend fun settleUnderGate(
        db: RegisteredEventDatabase,
        os: AlarmOs,
        now: () -> Long,
        snoozeEnabled: () -> Boolean,
        id: String,
        updateId: String
    ): ManualApplicationResult {
        CalendarOsUpdateWorker(
            db = db,
            os = os,
            now = now,
            snoozeEnabled = snoozeEnabled
        ).resumeUnderGate(registrationIds = setOf(id))

        val job = db.calendarUpdateDao().job(id)
        // A null job makes job?.updateId null, so it also counts as replaced and gives DEFERRED.
        return if (job?.updateId != updateId) {
            ManualApplicationResult(ManualApplicationStatus.DEFERRED, "JOB_CHANGED")
        } else if (job.state == "COMPLETE") {
            ManualApplicationResult(ManualApplicationStatus.COMPLETE)
        } else {
            // Reports the job's stored reason along with OS_PENDING.
            ManualApplicationResult(ManualApplicationStatus.OS_PENDING, job.reason)
        }
    }
}
