/*
 * Runs calendar update jobs through their OS alarm phase while holding the shared AlarmOutputGate
 * mutex. resumeUnderGate first reopens selected COMPLETE jobs to DB_COMMITTED: all of them after
 * boot, otherwise only those whose settlement check now returns a reason. It then processes each
 * selected OS job. process claims a job in one transaction, runs AlarmPlanExecutor.reconcile
 * outside any transaction, then settles the job in a second transaction. Every state change goes
 * through compareAndSetJobState, so a job that another writer replaced or moved is left alone.
 */
package com.example.yobirin

import androidx.room.withTransaction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

class CalendarOsUpdateWorker(
    private val db: RegisteredEventDatabase,
    private val os: AlarmOs,
    private val now: () -> Long = System::currentTimeMillis,
    private val snoozeEnabled: () -> Boolean = { true },
) {
    // A null registrationIds selects every registration; a set limits the work to those ids.
    suspend fun resumePending(afterBoot: Boolean = false, registrationIds: Set<String>? = null) {
        AlarmOutputGate.mutex.withLock { resumeUnderGate(afterBoot = afterBoot, registrationIds = registrationIds) }
    }

    // The caller must already hold AlarmOutputGate.mutex; resumePending takes it before calling
    // this.
    internal suspend fun resumeUnderGate(afterBoot: Boolean = false, registrationIds: Set<String>? = null) {
        fun selected(registrationId: String) = registrationIds == null || registrationId in registrationIds

        db.calendarUpdateDao().completedOsJobs()
            .filter { selected(it.registrationId) }
            .forEach {
                val eventDao = db.registeredEventDao()
                val reason = CalendarOsSettlement.reason(
                    eventDao.getByRegistrationId(it.registrationId),
                    eventDao.getReservationPlans(it.registrationId),
                    eventDao.getUnfinishedLegacyCleanup().any { cleanup -> cleanup.registrationId == it.registrationId },
                    now(),
                    snoozeEnabled(),
                )
                // After boot, every selected completed job is reopened with BOOT_REBUILD_REQUIRED,
                // whatever the settlement says. The swap only applies if the job is still
                // COMPLETE.
                if (afterBoot || reason != null) {
                    db.calendarUpdateDao().compareAndSetJobState(
                        it.updateId,
                        "COMPLETE",
                        "DB_COMMITTED",
                        if (afterBoot) "BOOT_REBUILD_REQUIRED" else reason,
                    )
                }
            }

        db.calendarUpdateDao().osJobs()
            .filter { selected(it.registrationId) }
            .forEach { process(it, afterBoot) }
    }

    private suspend fun process(snapshot: CalendarUpdateJob, afterBoot: Boolean) {
        val jobs = db.calendarUpdateDao()
        val dao = db.registeredEventDao()
        // Moves the job to OS_PENDING; false when it changed meanwhile or cannot be started.
        val started = db.withTransaction {
            val latest = jobs.job(snapshot.registrationId) ?: return@withTransaction false
            // OS_PENDING is accepted, so a job left pending by an interrupted run can be claimed
            // again.
            if (latest.updateId != snapshot.updateId ||
                latest.state !in setOf("DB_COMMITTED", "OS_PENDING", "RETRYABLE")
            ) return@withTransaction false
            val event = dao.getByRegistrationId(latest.registrationId)
            val head = jobs.head(latest.registrationId)
            // With no event, the head check is skipped. Otherwise a missing head, a content
            // version other than the planned one, or a head that does not match the event sends
            // the job back to RETRYABLE.
            if (event != null && (head == null || head.contentVersion != latest.plannedContentVersion || !head.matches(event))) {
                jobs.compareAndSetJobState(latest.updateId, latest.state, "RETRYABLE", "COMMITTED_HEAD_CHANGED")
                return@withTransaction false
            }
            // The claim succeeds only if exactly one row changed, so a concurrent swap makes it
            // fail.
            jobs.compareAndSetJobState(latest.updateId, latest.state, "OS_PENDING", null) == 1
        }
        if (!started) return
        try {
            AlarmPlanExecutor(db, os, now, snoozeEnabled).reconcile(
                afterBoot = afterBoot,
                registrationIds = setOf(snapshot.registrationId),
                skipAcknowledged = true,
            )
        } catch (cause: CancellationException) {
            // Cancellation is rethrown untouched, which leaves the job in OS_PENDING for a later
            // claim.
            throw cause
        } catch (e: Exception) {
            jobs.compareAndSetJobState(snapshot.updateId, "OS_PENDING", "RETRYABLE", "OS_PROCESSING_FAILED")
            return
        }
        db.withTransaction {
            val latest = jobs.job(snapshot.registrationId) ?: return@withTransaction
            // The job may have been replaced or moved during reconcile; in that case nothing is
            // written.
            if (latest.updateId != snapshot.updateId || latest.state != "OS_PENDING") return@withTransaction
            val event = dao.getByRegistrationId(latest.registrationId)
            val head = jobs.head(latest.registrationId)
            if (event != null && (head == null || head.contentVersion != latest.plannedContentVersion || !head.matches(event))) {
                jobs.compareAndSetJobState(latest.updateId, "OS_PENDING", "RETRYABLE", "COMMITTED_HEAD_CHANGED")
                return@withTransaction
            }
            val plans = dao.getReservationPlans(latest.registrationId)
            val reason = CalendarOsSettlement.reason(
                event,
                plans,
                dao.getUnfinishedLegacyCleanup().any { cleanup -> cleanup.registrationId == latest.registrationId },
                now(),
                snoozeEnabled(),
            )
            val skippedPastAlarm = plans.any {
                it.scheduleRevision == latest.plannedScheduleRevision && it.lastError == "SKIPPED_PAST"
            }
            // A reason takes precedence and gives RETRYABLE with that reason. With no reason the
            // job becomes COMPLETE, tagged PAST_ALARM_SKIPPED if any plan of the planned revision
            // has lastError SKIPPED_PAST, or null otherwise.
            jobs.compareAndSetJobState(
                latest.updateId,
                "OS_PENDING",
                if (reason == null) "COMPLETE" else "RETRYABLE",
                when {
                    reason != null -> reason
                    skippedPastAlarm -> "PAST_ALARM_SKIPPED"
                    else -> null
                },
            )
        }
    }
}
